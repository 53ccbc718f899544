/*
 * Drains a bounded queue of surveillance alarms on its own thread and hands each one, as a map, to
 * a KafkaLoader built for a topic type. Producers call put, which blocks while the queue is full;
 * the inherited run loop calls runOnceJob again and again until a stop is requested. Each call
 * handles at most the number of alarms queued when it began, skips ones judged repeats, then
 * routes by task type to one or two topics through sendKafkaInfo. Face alarms also update
 * counters, delay metrics and statistics; vehicle alarms update statistics only.
 */
package com.tordano.vplus.surveiltask.job;

import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.RepeatAlarmUtil;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.elastic.rdd.util.StringUtil;
import com.suntek.gwf.service.ServiceRepository;
import com.suntek.vplus.collect.core.load.KafkaLoader;
import com.suntek.vplus.store.core.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 
 * 【报警上报任务处理】
 *   
 * 位置:AnalysisResultJob.java
 */
final class AnalysisResultJob extends AbstractJob {

	/**
	 * Capacity of the queue; once it holds this many alarms, put blocks the caller until this job
	 * polls one off.
	 */
	final int QUEUE_MAX_SIZE = 100;

	/** 人脸服务 */
	final String SERVICE_URI_FACE_ALARM = "facealarm/analyzer";
	
	/** 卡口服务 */
	final String SERVICE_URI_VEHICLE_ALARM = "vehiclealarm/analyzer";
	
	static Logger logger = SurveilTaskLogger.log;

	BlockingQueue<SurveilAlarm> queue = new ArrayBlockingQueue<SurveilAlarm>(QUEUE_MAX_SIZE);

	public AnalysisResultJob(String jobDesc) {
		super(jobDesc);
	}

	/**
	 * Blocks while the queue is full and throws InterruptedException if the waiting thread is
	 * interrupted.
	 */
	void put(SurveilAlarm surveilAlarm) throws InterruptedException {
		queue.put(surveilAlarm);
	}

	@Override
	public void runOnceJob() {
		long useTime = 0;
		try {
			// With nothing queued the call sleeps 500 ms and returns, so an idle job goes back to
			// the run loop's stop check about twice a second instead of spinning.
			if (queue.size() > 0) {
				long t = System.currentTimeMillis();
				// The size is read once so a batch is bounded and alarms added during the loop
				// wait for the next call; for example, 3 queued at the start gives exactly 3 polls
				// even if 5 more arrive meanwhile.
				int queueSize = queue.size();
				for (int i = 0; i < queueSize; i++) {
					// Each poll waits up to 1000 ms and yields null if the queue is still empty
					// when that runs out, hence the null check below.
					SurveilAlarm surveilAlarm = queue.poll(1000, TimeUnit.MILLISECONDS);

					//报警去重
					if(RepeatAlarmUtil.isRepeat(surveilAlarm)){
						logger.warn(new StringBuilder().append("AnalysisResultJob[runOnceJob]").append(
								"Repeat alarm ,surveilAlarm=").append(surveilAlarm.toString()).toString());
						continue;
					}
					if (surveilAlarm == null)
						continue;
					// Face and vehicle alarms go to their own topic and also to
					// VPLUS_SURVEILLANCE_ALARM_INFO. WIFI, door and GPS alarms go only to the
					// shared topic, clustering only to its own.
					switch (surveilAlarm.getSurveilTaskType()) {
					case FaceAlarm:// 人脸报警
						sendKafkaInfo(SurveilTaskUtil.transFaceAlarm(surveilAlarm), "VPLUS_FACE_ALARM");
						sendKafkaInfo(SurveilTaskUtil.objectToMap(surveilAlarm, true), "VPLUS_SURVEILLANCE_ALARM_INFO");

						// 计数
						Constants.counterFaceAlarm.increaseTotalCount();
						Constants.counterFaceAlarm.increaseTotalDeltaCount();
						SurveilTaskUtil.setMetricDelayTime(Constants.counterFaceAlarm, surveilAlarm
								.getCaptureTime(), "yyyy-MM-dd HH:mm:ss");
						StatisticsUtil.statistics("FACE_ALARM",
								ServiceRepository.getInstance().get(SERVICE_URI_FACE_ALARM).getId(), 1);
						break;
					case FaceClustering:// 人脸聚类
						sendKafkaInfo(SurveilTaskUtil.transFaceClustering(surveilAlarm), "VPLUS_FACE_CLUSTERING_INFO");
						break;
					case VehicleAlarm:// 车辆报警
						sendKafkaInfo(SurveilTaskUtil.transVehicleAlarm(surveilAlarm), "VPLUS_VEHICLE_ALARM_INFO");
						sendKafkaInfo(SurveilTaskUtil.objectToMap(surveilAlarm, true), "VPLUS_SURVEILLANCE_ALARM_INFO");
						StatisticsUtil.statistics("CAR_ALARM",
								ServiceRepository.getInstance().get(SERVICE_URI_VEHICLE_ALARM).getId(), 1);
						break;
					case WIFIAlarm:// WIFI报警
					case DoorAlarm://出入口控制报警
					case GPSAlarm:// GPS报警
						sendKafkaInfo(SurveilTaskUtil.objectToMap(surveilAlarm, true), "VPLUS_SURVEILLANCE_ALARM_INFO");
						break;
					default:
						break;
					}
					// Time is measured from the batch start, so each debug line shows a running
					// total: three alarms taking 4, 6 and 5 ms log 4, 10 and 15 ms.
					useTime = System.currentTimeMillis() - t;
					logger.debug(new StringBuilder().append(this.jobDesc).append(" -> handle runOnceJob,poll size:")
							.append(queueSize).append(",elapsed time:").append(useTime).append(" ms").toString());
				}
			} else {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			logger.error(new StringBuilder().append(this.jobDesc).append(" cause error :").append(e.getMessage())
					.toString(), e);
		}
	}

	/**
	 * 
	 * 【发送信息】
	 * 
	 * @param map
	 * @param dataType
	 * @throws Exception   
	 */
	void sendKafkaInfo(Map<String, Object> map, String dataType) throws Exception {
		//构造头部信息
		Map<String, Object> header = SurveilTaskUtil.makeVPlusMessageHeader(dataType);
		
		// The loader takes a list, so the single alarm map is wrapped in a one-element list.
		List<Map<String, Object>> alarmList = new ArrayList<Map<String, Object>>();
		alarmList.add(map);

		KafkaLoader kafkaLoader = new KafkaLoader(header);
		kafkaLoader.setData(alarmList);
		logger.info(new StringBuilder().append("AnalysisResultJob[").append("sendKafkaInfo")
				.append("]send alarm info to kafka,dataType:").append(dataType).append(",data:")
				.append(StringUtil.toString(map)).toString());
	}

}
