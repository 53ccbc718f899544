/*
 * Wraps one analysis result map together with its surveillance task type and, optionally, the task
 * it belongs to, and reads named fields out of that map. Three static tables keyed by task type
 * choose which map key holds the feature, the alarm image and the frame image, so one set of
 * getters serves face, vehicle, door and WiFi messages. The constructors copy the caller's entries
 * into a private HashMap. The time getters reparse stored timestamps into "yyyy-MM-dd HH:mm:ss".
 */
package com.tordano.vplus.surveiltask.model;

import com.tordano.vplus.surveiltask.util.Constants;
import com.suntek.gwf.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyzeMessage {
	static final String KEY_UUID = "UUID";
	static final String KEY_INFO_ID = "INFO_ID";
	static final String KEY_DEVICE_ID = "DEVICE_ID";
	static final String KEY_USER_DATA = "USER_DATA";
	static final String KEY_FEATURE = "FEATURE_INFO";
	static final String KEY_ORG_CODE = "ORG_CODE";
	static final String KEY_SCENE_ID = "SCENE_ID";
	static final String KEY_ORIGINAL_DEVICE_ID = "ORIGINAL_DEVICE_ID";
	static final String KEY_CAPTURE_TIME = "CAPTURE_TIME";
	static final String KEY_JGSK = "JGSK";// 有JGSK时用它作捕获时间，否则用CAPTURE_TIME
	
	private SurveilTaskType surveilTaskType;
	private Map<String,Object> analyzeMessage;
	private SurveilTask surveilTask;
	
	/**
	 * GPSAlarm has no entry here or in the two image tables. For that type the lookups pass a null
	 * key, and the getters that use them return null unless the message itself has a null key.
	 */
	private static final Map<SurveilTaskType, String> featureKey = new HashMap<SurveilTaskType, String>();
	static {
		// 得到不同任务类型的特征，例如人脸是FEATURE_INFO
		featureKey.put(SurveilTaskType.FaceAlarm, KEY_FEATURE);
		featureKey.put(SurveilTaskType.FaceClustering, KEY_FEATURE);
		featureKey.put(SurveilTaskType.VehicleAlarm, "PLATE_INFO");
		featureKey.put(SurveilTaskType.DoorAlarm, "IDNUM");
		featureKey.put(SurveilTaskType.WIFIAlarm, "MAC");
	}

	private static final Map<SurveilTaskType, String> AlarmImgKey = new HashMap<SurveilTaskType, String>();
	static {
		AlarmImgKey.put(SurveilTaskType.FaceAlarm, "OBJ_PIC");
		AlarmImgKey.put(SurveilTaskType.FaceClustering, "OBJ_PIC");
		AlarmImgKey.put(SurveilTaskType.VehicleAlarm, "PIC_VEHICLE");
		AlarmImgKey.put(SurveilTaskType.DoorAlarm, "PIC");
		AlarmImgKey.put(SurveilTaskType.WIFIAlarm, "AlarmImg");
	}

	private static final Map<SurveilTaskType, String> FrameImgKey = new HashMap<SurveilTaskType, String>();
	static {
		FrameImgKey.put(SurveilTaskType.FaceAlarm, "PIC");
		FrameImgKey.put(SurveilTaskType.FaceClustering, "PIC");
		FrameImgKey.put(SurveilTaskType.VehicleAlarm, "PIC_ABBREVIATE");
		FrameImgKey.put(SurveilTaskType.DoorAlarm, "PIC");
		FrameImgKey.put(SurveilTaskType.WIFIAlarm, "AlarmImg");
	}


	public AnalyzeMessage(Map<String, Object> analyzeMessage, SurveilTaskType surveilTaskType){
		this.surveilTaskType = surveilTaskType;
		// Shallow copy: later puts or removes on the caller's map do not reach this object, but
		// the value objects stay shared.
		this.analyzeMessage = new HashMap<String, Object>();
		this.analyzeMessage.putAll(analyzeMessage);
		this.surveilTask = null;
	}
	
	/**
	 * Same copy as the other constructor, but the owning task is attached at once instead of
	 * through setSurveilTask.
	 */
	public AnalyzeMessage(Map<String, Object> analyzeMessage, SurveilTaskType surveilTaskType, SurveilTask surveilTask){
		this.surveilTaskType = surveilTaskType;
		this.analyzeMessage = new HashMap<String, Object>();
		this.analyzeMessage.putAll(analyzeMessage);
		this.surveilTask = surveilTask;
	}	

	public String getUUID(){
		return (String) analyzeMessage.get(KEY_UUID);
	}
	
	public String getFeature() {
		// For vehicles the result is the value found in Constants.hpgs under the message's HPGS
		// field, followed by the PLATE_INFO value. Other types return the mapped key's value
		// unchanged.
		if (surveilTaskType == SurveilTaskType.VehicleAlarm) {
			return Constants.hpgs.get((String) analyzeMessage.get("HPGS")) + (String) analyzeMessage.get(featureKey.get(surveilTaskType));
		} else {
			return (String) analyzeMessage.get(featureKey.get(surveilTaskType));
		}
	}
	
	public String getDeviceId() {
		return (String) analyzeMessage.get(KEY_DEVICE_ID);
	}
	
	public String toString(){
		return analyzeMessage.toString();
	}
	
	/**
	 * Returns the internal copy itself, so a caller's edits change what every getter here reads.
	 */
	public Map<String, Object> getAnalyzeMessage() {
		return analyzeMessage;
	}

	public String getFeatureKey() {
		return featureKey.get(surveilTaskType);
	}

	public SurveilTask getSurveilTask() {
		return surveilTask;
	}

	public void setSurveilTask(SurveilTask surveilTask) {
		this.surveilTask = surveilTask;
	}

	public String getOrgCode() {
		return (String)analyzeMessage.get(KEY_ORG_CODE);
	}

	public String getSceneId() {
		return (String)analyzeMessage.get(KEY_SCENE_ID);
	}
	
	public String getOriginalDeviceId() {
		return (String)analyzeMessage.get(KEY_ORIGINAL_DEVICE_ID);
	}
	
	public String getCaptureTime() {
		
		// JGSK is parsed with a two-digit-year pattern and reformatted, whereas CAPTURE_TIME is
		// passed back exactly as stored, in whatever form it arrived.
		if (analyzeMessage.containsKey(KEY_JGSK)) {
			Date d = DateUtil.toDate(String.valueOf(analyzeMessage.get(KEY_JGSK)), "yyMMddHHmmss");
			return DateUtil.toString(d, "yyyy-MM-dd HH:mm:ss");
		}
		return (String)analyzeMessage.get(KEY_CAPTURE_TIME);
	}

	public String getRequestTime() {
		// The request time comes from the UUID, whose text before the first underscore must be a
		// fourteen-digit yyyyMMddHHmmss stamp. A UUID without underscores is parsed whole, and a
		// missing UUID becomes the text "null".
		String[] temp = String.valueOf(analyzeMessage.get(KEY_UUID)).split("_");
		Date d = DateUtil.toDate(temp[0], "yyyyMMddHHmmss");
		return DateUtil.toString(d, "yyyy-MM-dd HH:mm:ss");
	}

	public String getAlarmImg() {
		return (String)analyzeMessage.get(AlarmImgKey.get(surveilTaskType));
	}

	public String getFrameImg() {
		return (String)analyzeMessage.get(FrameImgKey.get(surveilTaskType));
	}

	public SurveilTaskType getSurveilTaskType() {
		return surveilTaskType;
	}

	public void setSurveilTaskType(SurveilTaskType surveilTaskType) {
		this.surveilTaskType = surveilTaskType;
	}
	
	/*
	 * 用于表示同一组数据，对于外界系统来讲，他们的数据没有UUID用于
	 * 唯一标志一条信息，我们用另外一些
	 */
	public String getMessageId() {
		// containsKey, not a null check, decides the branch, so a UUID key mapped to null returns
		// null instead of falling back to INFO_ID.
		if (analyzeMessage.containsKey(KEY_UUID)) {
			return (String) analyzeMessage.get(KEY_UUID);
		} else if (analyzeMessage.containsKey(KEY_INFO_ID)) {
			return (String) analyzeMessage.get(KEY_INFO_ID);
		} else { // 没有UUID和INFO_ID时用设备id
			return (String) analyzeMessage.get(KEY_DEVICE_ID);
		}
	}

}
