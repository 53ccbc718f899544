package com.tordano.vplus.surveiltask.conf;

import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.util.Constants;
import com.suntek.gwf.runtime.AbstractScheduleTask;
import com.suntek.gwf.runtime.AbstractService;
import com.suntek.gwf.service.ServiceRepository;
import com.suntek.vplus.zk.IConfChangeTrigger;

import org.apache.log4j.Logger;

public class ConfChangeTrigger implements IConfChangeTrigger{
	static Logger logger = SurveilTaskLogger.log;
	
	final static String KEY_THREAD_NUM = "thread_num";
	final static String KEY_FACE_ALARM_THRESHOLD = "face_alarm_threshold";
	
	@Override
	public void trigger(String key) {	
		if(KEY_THREAD_NUM.equals(key)){
			// 重启分析服务的调度任务
			AbstractScheduleTask schedule = ((AbstractService)ServiceRepository.getInstance().get("surveiltask/analyzer")).getSchedule();
			// Stops the analyzer schedule, waits five seconds, then starts it again so a
			// thread_num change takes effect. An interrupt ends the wait and is kept for the
			// thread; the restart still happens.
			schedule.stop();
			try {
				Thread.sleep(5*1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			schedule.start();
		}
		
		if(KEY_FACE_ALARM_THRESHOLD.equals(key)){
			int oldValue = Constants.THRESHOLD_FACE_ALARM;
			// Uses 80 when the key is unset. A non-numeric value throws NumberFormatException out
			// of trigger and keeps the old threshold.
			Constants.THRESHOLD_FACE_ALARM = Integer.valueOf(Constants.configInfo.getCfg(KEY_FACE_ALARM_THRESHOLD, "80"));
			
			logger.info(new StringBuilder("update config for '").append(KEY_FACE_ALARM_THRESHOLD).append("' from ")
					.append(oldValue).append(" to ").append(Constants.THRESHOLD_FACE_ALARM).toString());
		}
	}
}
