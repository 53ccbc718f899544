/*
 * Holds the analyzer's shared settings: fixed topic names, the consumer group, data-type labels
 * and format strings. It also holds values read once at class load from the module's ConfigInfo,
 * the plugin properties and the local config. Static fields initialize in textual order, so
 * configInfo exists before SURVEIL_TASK_TYPES reads it, and the static block fills hpgs during
 * class load.
 */
package com.tordano.vplus.surveiltask.util;

import com.tordano.vplus.surveiltask.metrics.GatewayCounter;
import com.suntek.eap.util.NetworkAddressUtils;
import com.suntek.gwf.service.PluginRepository;
import com.suntek.gwf.util.ConfUtils;
import com.suntek.vplus.instrument.CounterFactory;
import com.suntek.vplus.zk.ConfigInfo;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * Source of thread_num, surveil_task_type and history_alarm_retention_time; its name matches
	 * MODULE_NAME.
	 */
	public final static ConfigInfo configInfo = new ConfigInfo("gwf-pci-surveiltask-analyzer");
	public final static String MODULE_NAME = "gwf-pci-surveiltask-analyzer";
	public final static String URI = "surveiltask/analyzer";
	/**
	 * Group for every consumed topic except face recognition, where SurveilTaskScheduler appends
	 * LOCAL_IPADDRESS to it.
	 */
	public final static String KAFKA_CONSUMER_GROUP = "pci_surveiltask_analyzer";

	// 算法解析的图片存储cos类型
	public final static String CONSOLE = "console";
	public final static String OSS = "oss";

	// 语料表失效日期字段
	public final static String EXPIRE_TIME_FIELD = "expire_time";
	public final static String DEFAULT_CHARSET = "UTF-8";
	public final static String GB2312_CHARSET = "GB2312";

	// 特征提取请求队列名称
	public final static String TOPIC_REQ_FACE_FEATURE = "Q_REQ_MESSAGE";
	// 特征提取响应队列名称
	public final static String TOPIC_RESP_FACE_FEATURE = "Q_RESP_MESSAGE";
	// 人脸识别请求队列名称
	public final static String TOPIC_REQ_FACE_RECOGNITION = "Q_REQ_FIE";
	// 人脸识别响应队列名称
	public final static String TOPIC_RESP_FACE_RECOGNITION = "Q_RESP_FIE";

	/**
	 * Input topics for the vehicle, door-access, Wi-Fi and GPS alarm consumers. The GPS consumer
	 * reads the report-info topic.
	 */
	public final static String TOPIC_VEHICLE_DETECT_INFO = "QUEUE_VPLUS_VEHICLE_DETECT_INFO";

	public final static String TOPIC_AC_EVENT = "QUEUE_VPLUS_AC_EVENT";

	public final static String TOPIC_WIFI_DETECT_INFO = "QUEUE_VPLUS_WIFI_DETECT_INFO";
	public final static String TOPIC_GPS_DETECT_INFO = "QUEUE_VPLUS_GPS_REPORT_INFO";
	// 特征提取请求kafka队列串解析标识
	public final static String KEY_REQ_QUEUE_FACE_FEATURE = "ObjName=req_feature_extract";
	// 特征提取响应kafka队列串解析标识
	public final static String KEY_RESP_QUEUE_FACE_FEATURE = "ObjName=resp_feature_extract";

	// 人脸识别算法1vN静态库标识
	public final static String KEY_FACE_DETECT_STATIC_LIB_1_N = "STATIC_LIB_1_N";
	// 人脸识别算法1vN动态库标识
	public final static String KEY_FACE_DETECT_DYNAMIC_LIB_1_N = "DYNAMIC_LIB_1_N";

	public final static String TIME_FORMAT_MS = "yyyy-MM-dd HH:mm:ss.fff";
	public final static String TIME_FORMAT_LONG = "yyyyMMddHHmmss";

	// 特征提取统计KEY前缀
	public static String STATISTICS_KEY_PRE = "pci_feature_resp_";
	// 布控任务点位告警触发阈值
	public static int THRESHOLD_FACE_ALARM = 20;
	// 人脸识别动态库一比N top参数，用于比对取匹配度最高的几条数据
	public static int FACE_RECOGNITION_TOP_N = 1;
	// 算法服务返回成功码
	public static int SUCCESS_CODE = 0;

	// 特征缓存值分隔符
	public final static String SEPARATOR = "@";

	// 日期时间格式
	public final static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	// 任务类型，布控任务
	public static final int TASK_TYPE_FACE_ALARM = 1;
	// 任务类型,聚档
	public static final int TASK_TYPE_FACE_CLASSIFICATION = 2;
	// 任务类型字段
	public static final String KEY_TASK_TYPE = "TASK_TYPE";
	// 分析步骤字段
	public static final String KEY_ANALYSIS_STEP = "STEP";

	/**
	 * Declared without an initializer, so the static block's assignment is the value it keeps.
	 * Values are typed Object, so callers must cast to String.
	 */
	public static Map<String, Object> hpgs;

	public final static int LIB_TYPE_STATIC = 1;
	public final static int LIB_TYPE_DYNAMIC = 2;
	
	static {
		initHpgs();
	}

	/**
	 * Maps each code from "0" to "35" to a one-character label, and each label back to its code,
	 * so one map answers both directions: get("0") returns its label, and get of that label
	 * returns "0". Code "-1" maps to the empty string and has no reverse entry. Keys cannot
	 * collide, since codes are digit strings and every label is a single non-digit character.
	 */
	private static void initHpgs() {
		hpgs = new HashMap<String, Object>();
		hpgs.put("-1", "");
		hpgs.put("0", "粤");
		hpgs.put("粤", "0");
		hpgs.put("1", "湘");
		hpgs.put("湘", "1");
		hpgs.put("2", "赣");
		hpgs.put("赣", "2");
		hpgs.put("3", "黔");
		hpgs.put("黔", "3");
		hpgs.put("4", "琼");
		hpgs.put("琼", "4");
		hpgs.put("5", "港");
		hpgs.put("港", "5");
		hpgs.put("6", "澳");
		hpgs.put("澳", "6");
		hpgs.put("7", "滇");
		hpgs.put("滇", "7");
		hpgs.put("8", "鄂");
		hpgs.put("鄂", "8");
		hpgs.put("9", "闽");
		hpgs.put("闽", "9");
		hpgs.put("10", "京");
		hpgs.put("京", "10");
		hpgs.put("11", "津");
		hpgs.put("津", "11");
		hpgs.put("12", "沪");
		hpgs.put("沪", "12");
		hpgs.put("13", "渝");
		hpgs.put("渝", "13");
		hpgs.put("14", "黑");
		hpgs.put("黑", "14");
		hpgs.put("15", "吉");
		hpgs.put("吉", "15");
		hpgs.put("16", "蒙");
		hpgs.put("蒙", "16");
		hpgs.put("17", "辽");
		hpgs.put("辽", "17");
		hpgs.put("18", "冀");
		hpgs.put("冀", "18");
		hpgs.put("19", "新");
		hpgs.put("新", "19");
		hpgs.put("20", "甘");
		hpgs.put("甘", "20");
		hpgs.put("21", "藏");
		hpgs.put("藏", "21");
		hpgs.put("22", "青");
		hpgs.put("青", "22");
		hpgs.put("23", "陕");
		hpgs.put("陕", "23");
		hpgs.put("24", "宁");
		hpgs.put("宁", "24");
		hpgs.put("25", "豫");
		hpgs.put("豫", "25");
		hpgs.put("26", "鲁");
		hpgs.put("鲁", "26");
		hpgs.put("27", "晋");
		hpgs.put("晋", "27");
		hpgs.put("28", "皖");
		hpgs.put("皖", "28");
		hpgs.put("29", "苏");
		hpgs.put("苏", "29");
		hpgs.put("30", "川");
		hpgs.put("川", "30");
		hpgs.put("31", "桂");
		hpgs.put("桂", "31");
		hpgs.put("32", "云");
		hpgs.put("云", "32");
		hpgs.put("33", "贵");
		hpgs.put("贵", "33");
		hpgs.put("34", "H");
		hpgs.put("H", "34");
		hpgs.put("35", "浙");
		hpgs.put("浙", "35");
	}

	/**
	 * Read from the plugin properties rather than configInfo, defaulting to "1".
	 */
	public final static String NEED_SYNC = PluginRepository.findProperty(MODULE_NAME, "isNeedSync", "1");
	public final static String ALL_DEVICE_ID = "00000000000000000000";
	
	/**
	 * SurveilTaskScheduler.start tests this string with String.contains to pick which consumers to
	 * create. The default enables indexes 1 to 6.
	 */
	public final static String SURVEIL_TASK_TYPES = configInfo.getCfg("surveil_task_type", "1,2,3,4,5,6");
	/**
	 * Read from its own key but given the same default string as the task types.
	 */
	public final static String HISTORY_ALARM_RETENTION_TIME = configInfo.getCfg("history_alarm_retention_time", "1,2,3,4,5,6");
	
	/**
	 * Taken from the configs/localIp element, with the detected local address as the fallback.
	 */
	public final static String LOCAL_IPADDRESS = (String)ConfUtils.getElementText("//configs/localIp", NetworkAddressUtils.getLocalIpAddress());
	
	/**
	 * Created once at class load. It is public and non-final, so all users of Constants share it,
	 * and any code can replace it.
	 */
	public static GatewayCounter counterFaceAlarm = CounterFactory.getCounter("FaceAlarm",GatewayCounter.class);
	
	
	//图片数据类型与保存在数据库中的告警类型转换 
	public final static String DATA_SRC = "3"; //1:传图数据 ；2：前端识别上传数据
	public final static String MANUFACTURER_PCI = "PCI";
	public final static String DATA_TYPE_FACE_ALARM = "VPLUS_FACE_ALARM";  //人脸告警
	public final static String DATA_TYPE_SURVEILLANCE_ALARM_INFO = "VPLUS_SURVEILLANCE_ALARM_INFO"; //人脸抓拍
	public final static String DATA_TYPE_VPLUS_FACE_CLUSTERING_INFO = "VPLUS_FACE_CLUSTERING_INFO"; //人脸聚档
	public final static String DATA_TYPE_VPLUS_WIFI_ALARM_INFO = "VPLUS_WIFI_ALARM_INFO"; //WIFI入侵、轨迹告警
	public final static String DATA_TYPE_VPLUS_VEHICLE_ALARM_INFO = "VPLUS_VEHICLE_ALARM_INFO"; //车辆告警
	public final static String DATA_TYPE_VPLUS_AC_ALARM_INFO = "VPLUS_AC_ALARM_INFO"; //门禁告警
	
}
