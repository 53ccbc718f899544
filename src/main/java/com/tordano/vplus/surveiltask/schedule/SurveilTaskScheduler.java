/*
 * Runs the surveil-task analyzer's lifecycle: start loads the task cache, starts the analysis
 * result processor, then creates one Kafka consumer per topic whose task type is enabled in
 * configuration. The topicsOfConsumer map is the state shared by start and stop: each consumer is
 * recorded under its topic when it is created, and stop removes every recorded consumer. A
 * consumer that fails to start does not abort start; it is logged and handed to a timed restart.
 */
package com.tordano.vplus.surveiltask.schedule;

import com.tordano.vplus.surveiltask.analyzer.GPSMsgAlarmAnalyzer;
import com.tordano.vplus.surveiltask.analyzer.StandardMsgAlarmAnalyzer;
import com.tordano.vplus.surveiltask.analyzer.VehicleAlarmAnalyzer;
import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.handle.kafka.FaceFeatureRespHandler;
import com.tordano.vplus.surveiltask.handle.kafka.FaceRecognitionRespHandler;
import com.tordano.vplus.surveiltask.handle.kafka.StandardMsgHandler;
import com.tordano.vplus.surveiltask.job.AnalysisResultProcessor;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.suntek.eap.EAP;
import com.suntek.eap.kafka.MessageHandler;
import com.suntek.gwf.runtime.AbstractScheduleTask;
import com.suntek.gwf.service.jdbc.EAPDataSource;
import com.suntek.gwf.service.jdbc.SimpleJdbcTemplate;
import com.suntek.vplus.collect.core.util.ListenerCallerUtil;
import com.suntek.vplus.collect.core.util.StatusCode;
import com.suntek.vplus.store.core.util.KafkaUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts one Kafka consumer per enabled surveil task type and records each topic with its group
 * so stop can remove those consumers.
 */
public class SurveilTaskScheduler extends AbstractScheduleTask {

	private Map<String, String> topicsOfConsumer;	// topic -> consumer group

	public void start() {
		try {
			// A new map is built on each start. Stop iterates this map, so start must run before
			// stop.
			this.topicsOfConsumer = new HashMap<String, String>();

			// Thread count per topic, defaulting to 1. A non-numeric value throws here, and the
			// catch below then skips all later setup.
			int threadNum = Integer.valueOf(Constants.configInfo.getCfg(
					"thread_num", "1"));
			// 初始化缓存
			TaskCacheManager.getInstance().init();

			// The cache and the processor are made ready before any consumer is created here, the
			// reverse of the order stop uses.
			AnalysisResultProcessor.getInstance().start();
			
			// Each test is a substring check on the comma-separated SURVEIL_TASK_TYPES; with the
			// default "1,2,3,4,5,6" every block runs. Either face type enables both face topics.
			// The recognition group has the local IP appended, so each host has its own group and
			// receives every message on that topic, while the other topics share one group whose
			// messages Kafka splits among hosts.
			if(Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.FaceAlarm.getIndex()))
					|| Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.FaceClustering.getIndex()))){
				// 创建人脸识别结果处理线程
				createKafkaRespHandler(
						Constants.TOPIC_RESP_FACE_RECOGNITION,
						(new StringBuilder(Constants.KAFKA_CONSUMER_GROUP).append(Constants.LOCAL_IPADDRESS)).toString(),
								threadNum, new FaceRecognitionRespHandler());
				// 创建人脸特征提取结果处理线程
				createKafkaRespHandler(
						Constants.TOPIC_RESP_FACE_FEATURE,
						Constants.KAFKA_CONSUMER_GROUP,
						threadNum, new FaceFeatureRespHandler());
			}
			if(Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.VehicleAlarm.getIndex()))){
				createKafkaRespHandler(
						Constants.TOPIC_VEHICLE_DETECT_INFO,
						Constants.KAFKA_CONSUMER_GROUP, threadNum,
						new StandardMsgHandler(new VehicleAlarmAnalyzer()));

			}
			if(Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.DoorAlarm.getIndex()))){
				createKafkaRespHandler(
						Constants.TOPIC_AC_EVENT,
						Constants.KAFKA_CONSUMER_GROUP,
						threadNum,
						new StandardMsgHandler(new StandardMsgAlarmAnalyzer(SurveilTaskType.DoorAlarm)));
			}
			if(Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.WIFIAlarm.getIndex()))){
				createKafkaRespHandler(
						Constants.TOPIC_WIFI_DETECT_INFO,
						Constants.KAFKA_CONSUMER_GROUP,
						threadNum,
						new StandardMsgHandler(new StandardMsgAlarmAnalyzer(SurveilTaskType.WIFIAlarm)));
			}
			if(Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.GPSAlarm.getIndex()))){
				createKafkaRespHandler(
						Constants.TOPIC_GPS_DETECT_INFO,
						Constants.KAFKA_CONSUMER_GROUP,
						threadNum,
						new StandardMsgHandler(new GPSMsgAlarmAnalyzer()));
			}
		} catch (Exception e) {
			// Only logged. Consumers created before the failure stay registered in
			// topicsOfConsumer.
			service.getLog().error("创建定时器失败", e);
		}
	}

	/**
	 * Inserts one VCLOUD_BLACKLIST_PERSON row per .jpg file in a fixed local directory, with a URL
	 * built from the file name. Neither start nor stop calls it.
	 */
	public void insertPerson() {
		try {
			SimpleJdbcTemplate surveillanceJdbc = new SimpleJdbcTemplate(
					new EAPDataSource("videoweb"));
			String filePath = "D:\\pci_face\\pci_face";
			File file = new File(filePath);
			if (file.isDirectory()) {
				String[] filelist = file.list();

				String sql = "insert into  VCLOUD_BLACKLIST_PERSON(PERSON_ID,DB_ID,PIC_ID,NAME) VALUES(?,?,?,?)";
				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].endsWith(".jpg")) {
						String[] ids = filelist[i].split("_");
						// For "p_12.jpg", split gives ["p", "12.jpg"], so id is 12. A name with no
						// underscore or a non-numeric part throws, and the catch below ends the
						// loop at that file.
						int id = Integer.valueOf(ids[1].replace(".jpg", ""));
						String picUrl = "http://203.0.113.10:8088/face/"
								+ filelist[i];
						surveillanceJdbc.update(sql, new Object[] {
								String.valueOf(id), "PCI_FACE", picUrl,
								filelist[i] });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建kafka消费者并记录其主题
	 */
	private boolean createKafkaRespHandler(String topicName, String kafkaGroup,
			int numThreads, MessageHandler handler) {
		try {
			// The topic is recorded before creation, so it stays in the map even when creation
			// fails. Stop then still calls removeConsumer for it.
			topicsOfConsumer.put(topicName, kafkaGroup);
			EAP.kafka.createConsumer(topicName, kafkaGroup, numThreads, handler);
			service.getLog().debug(
					(new StringBuilder(
							"SurveilTaskScheduler.start,success create kafka consumer,topic:")
							).append(topicName).append(" , groupid:")
							.append(kafkaGroup).toString());
			return true;
		} catch (Exception e) {
			// The same topic, group, thread count and handler go to KafkaUtil.restartConsumer with
			// 30000L, and start goes on to the next topic.
			service.getLog().error(
					(new StringBuilder(
							"SurveilTaskScheduler.start,create kafka consumer error,topic:")
							.append(topicName).append(" , group:")
							.append(kafkaGroup).append(e.getMessage()))
							.toString(), e);
			// 如果创建消费者失败需要开一个线程定时重启consumer。
			KafkaUtil.restartConsumer(topicName, kafkaGroup, numThreads, 30000L,
					service, handler);
		}
		return false;
	}

	public void stop() {
		this.service.getLog().debug(
				"SurveilTaskScheduler.stop,removeing kafka consumer...");
		ListenerCallerUtil.callStatus(this.service, StatusCode.SHUTDOWN,
				"停止布控任务分析处理", 0, 0L, "布控任务分析处理");
		// 移除所有kafka消费端
		for (Map.Entry<String, String> consumer : topicsOfConsumer.entrySet()) {
			EAP.kafka.removeConsumer(consumer.getKey(), consumer.getValue());
		}
		topicsOfConsumer.clear();

		// The processor stops and the cache is released only after all consumers are removed.
		AnalysisResultProcessor.getInstance().stop();

		TaskCacheManager.getInstance().unInit();

		this.service.getLog().debug(
				"SurveilTaskScheduler.stop finish.");
	}

}
