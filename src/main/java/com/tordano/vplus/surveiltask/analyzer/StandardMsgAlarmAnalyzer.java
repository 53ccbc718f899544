/*
 * Checks one incoming analysis message against the cached surveillance tasks of a single task type
 * and pushes an alarm for every library object its feature hits. execute fetches the type's task
 * list from TaskCacheManager and drops tasks whose device scope or library list does not fit. It
 * then calls queryObject, which subclasses may override, and hands each hit to
 * AnalysisResultProcessor as an alarm built by SurveilTaskUtil.
 */
package com.tordano.vplus.surveiltask.analyzer;

import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.job.AnalysisResultProcessor;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.metrics.GatewayCounter;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.SurveilLib;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.vplus.instrument.CounterFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class StandardMsgAlarmAnalyzer implements IAnalyzer {

	SurveilTaskType surveilTaskType;
	GatewayCounter gatewayCounter;
	static Logger logger = SurveilTaskLogger.log;

	public StandardMsgAlarmAnalyzer(SurveilTaskType surveilTaskType) {
		this.surveilTaskType = surveilTaskType;
		// One counter per task type, named by the type name with "Analyzer" appended, so a type
		// named X gets the counter "XAnalyzer".
		gatewayCounter = CounterFactory.getCounter(this.surveilTaskType.getName() + "Analyzer",
				GatewayCounter.class);
	}

	@Override
	public void execute(AnalyzeMessage analyzeMsg) {
		long startTime = System.currentTimeMillis();
		SurveilTaskLogger.log.info("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + "name:"
				+ getName() + "," + "analyzeMessages:" + analyzeMsg.toString());
		// getTask returns null when loading fails, and null is handled like an empty list. The
		// elapsed-time log at the end is written only when tasks exist.
		List<SurveilTask> surveilTasks = TaskCacheManager.getInstance().getTask(surveilTaskType.getIndex());
		if (surveilTasks == null || surveilTasks.isEmpty()) {
			logger.debug("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + "task is empty of type["
					+ getSurveilTaskType().getIndex() + "]");
		} else {
			for (SurveilTask task : surveilTasks) {
				if (task.getDevices() == null || task.getDevices().isEmpty()) {
					logger.debug("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + "device is empty of task["
							+ task.getId() + "]");
					continue;
				}
				// A task applies when its device list holds the wildcard Constants.ALL_DEVICE_ID
				// or the message's own device id; any other task is skipped with a warning.
				if (!task.getDevices().contains(Constants.ALL_DEVICE_ID)
						&& !task.getDevices().contains(analyzeMsg.getDeviceId())) {
					logger.warn("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + "device[" + analyzeMsg.getDeviceId()
							+ "] not task.");
					continue;
				}
				// 查询特征库
				if (task.getLibraries() == null || task.getLibraries().isEmpty()) {
					logger.debug("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + "libraries is empty of task["
							+ task.getId() + "]");
					continue;
				}
				List<SurveilObject> surveilObjects = queryObject(this.surveilTaskType.getIndex(), task.getLibraries(),
						analyzeMsg.getFeature());
				// queryObject returns null only when libraries or feature is null. An empty list
				// just leaves the loop below with nothing to do, so no "can't find" line is logged
				// for it.
				if (surveilObjects == null) {
					logger.debug("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + getName() + ",can't find object"
							+ "[" + analyzeMsg.getFeature() + "] in libraries of task[" + task.getId() + "]");
					continue;
				}
				// 报警信息推送
				for (SurveilObject surveilObject : surveilObjects) {
					if(surveilObject != null) {
						logger.info("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + getName() + ",hit the object:"
								+ surveilObject.toString() + " for task[" + task.getId() + "]");
						try {
							// An interrupt drops this object's alarm and is kept for the thread,
							// so the remaining puts are dropped too.
							AnalysisResultProcessor.getInstance()
							.put(SurveilTaskUtil.toSurveilAlarm(analyzeMsg, task, surveilObject));
						} catch (InterruptedException e) {
							logger.error(e,e);
							Thread.currentThread().interrupt();
						}
					}
				}
			}
			logger.info("[" + analyzeMsg.getMessageId() + "]StandardMsgAlarmAnalyzer[execute]" + getName() + ",elapsed time:"
					+ (System.currentTimeMillis() - startTime) + " ms");
		}
	}

	@Override
	public String getName() {
		return surveilTaskType.getName();
	}

	@Override
	public SurveilTaskType getSurveilTaskType() {
		return surveilTaskType;
	}

	@Override
	public void send(AnalyzeMessage analyzeMessage, SurveilObject surveilObject) {
	}

	/**
	 * Looks up at most one object per library through an exact key built from task type, library
	 * id and feature. Null libraries are skipped, and an exception in one library is logged so the
	 * others are still searched. The result is null only for null libraries or feature; otherwise
	 * it is a list that may be empty.
	 */
	List<SurveilObject> queryObject(int taskType, List<SurveilLib> libraries, String feature) {
		if (libraries == null || feature == null) {
			return null;
		}
		List<SurveilObject> surveilObjects = new ArrayList<SurveilObject>();
		for (SurveilLib surveilLib : libraries) {
			try {
				if (surveilLib == null) {
					logger.debug("StandardMsgAlarmAnalyzer[queryObject]" + getName() + "," + "feature:" + feature
							+ "," + "library is null.");
					continue;
				}
				SurveilObject surveilObject = TaskCacheManager.getInstance().getSurveilObject(taskType,
						surveilLib.getId(), feature);
				if (surveilObject != null) {
					surveilObjects.add(surveilObject);
				} else {
					logger.debug("StandardMsgAlarmAnalyzer[queryObject]" + getName() + "," + "can't find object"
							+ "[" + feature + "] in library[" + surveilLib.getId() + "]");
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return surveilObjects;
	}
}
