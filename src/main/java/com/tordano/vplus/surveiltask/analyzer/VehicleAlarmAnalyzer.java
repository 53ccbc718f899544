/*
 * Vehicle variant of the analyzer, fixed to the VehicleAlarm task type. It replaces the exact
 * feature lookup with a wildcard plate-pattern match, so one library can yield several objects
 * whose stored plate patterns match the message's plate.
 */
package com.tordano.vplus.surveiltask.analyzer;

import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.SurveilLib;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;

import java.util.ArrayList;
import java.util.List;

public class VehicleAlarmAnalyzer extends StandardMsgAlarmAnalyzer {

	public VehicleAlarmAnalyzer() {
		super(SurveilTaskType.VehicleAlarm);
	}

	@Override
	List<SurveilObject> queryObject(int taskType, List<SurveilLib> libraries, String feature) {
		if (libraries == null || feature == null) {
			return null;
		}
		List<SurveilObject> surveilObjects = new ArrayList<SurveilObject>();
		for (SurveilLib surveilLib : libraries) {
			try {
				if (surveilLib == null) {
					logger.debug("VehicleAlarmAnalyzer[queryObject]" + getName() + "," + "feature:" + feature
							+ "," + "library is null.");
					continue;
				}
				List<SurveilObject> objs = TaskCacheManager.getInstance().getSurveilObjects(taskType,
						surveilLib.getId(), feature);
				// getSurveilObjects always returns a list, never null, even when it fails, so
				// isEmpty is safe here. Every match from each library is appended to the result.
				if (!objs.isEmpty()) {
					surveilObjects.addAll(objs);
				} else {
					logger.debug("VehicleAlarmAnalyzer[queryObject]" + getName() + "," + "can't find object"
							+ "[" + feature + "] in library[" + surveilLib.getId() + "]");
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return surveilObjects;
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
}
