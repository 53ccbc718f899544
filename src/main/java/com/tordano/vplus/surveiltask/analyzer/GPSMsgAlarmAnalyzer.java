/*
 * Raises GPS alarms when a device's reported position lies inside a polygon stored in a monitored
 * library. execute builds a WKT point from the message's LONGITUDE and LATITUDE and picks the
 * cached GPS tasks that cover the device and have libraries. It asks queryObject for the library
 * objects whose feature contains the point, and queues one alarm per hit to
 * AnalysisResultProcessor. Unlike the face analyzers, it sends no Kafka request.
 */
package com.tordano.vplus.surveiltask.analyzer;

import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.job.AnalysisResultProcessor;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.SurveilLib;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 : GPS报警分析器. <br>
 */
public class GPSMsgAlarmAnalyzer extends StandardMsgAlarmAnalyzer {
    public GPSMsgAlarmAnalyzer() {
        super(SurveilTaskType.GPSAlarm);
    }
    
    @Override
    public void execute(AnalyzeMessage analyzeMessage) {
        long t = System.currentTimeMillis();
        
        SurveilTaskLogger.log.info("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]name:"
            + getName() + ",analyzeMessages:" + analyzeMessage.toString());

        List<SurveilTask> surveilTasks = TaskCacheManager.getInstance().getTask(surveilTaskType.getIndex());
        if (surveilTasks == null || surveilTasks.isEmpty()) {
            logger.debug("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + "task is empty of tasktye["
                + getSurveilTaskType().getIndex() + "]");
            return;
        }

        // String.valueOf turns a missing coordinate into the text "null", which is passed on to
        // gpsToWKTPoint as is.
        String x = String.valueOf(analyzeMessage.getAnalyzeMessage().get("LONGITUDE"));
        String y = String.valueOf(analyzeMessage.getAnalyzeMessage().get("LATITUDE"));
        String gpsWKTFeature = SurveilTaskUtil.gpsToWKTPoint(x, y);
        // The point is built once per message and shared by every task's check.
        for (SurveilTask task : surveilTasks) {
            if (task.getDevices() == null || task.getDevices().isEmpty()) {
                logger.debug("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + "device is empty of task["
                    + task.getId() + "]");
                continue;
            }

            if (!task.getDevices().contains(Constants.ALL_DEVICE_ID)
                && !task.getDevices().contains(analyzeMessage.getDeviceId())) {
                logger.warn("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + "device["
                    + analyzeMessage.getDeviceId() + "]" + " not task" + ".");
                continue;
            }

            if (task.getLibraries() == null || task.getLibraries().isEmpty()) {
                logger.debug("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + "libraries is empty of task["
                    + task.getId() + "]");
                continue;
            }

            // With libraries checked above, a null result here means the point itself came back
            // null. No hits give an empty list, so no alarms are raised.
            List<SurveilObject> list = queryObject(surveilTaskType.getIndex(), task.getLibraries(), gpsWKTFeature);
            if (list == null) {
                logger.debug("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + getName()
                    + ",can't find object[" + analyzeMessage.getFeature() + "] in libraries of task[" + task.getId() + "]");
                continue;
            }

            for (SurveilObject surveilObject : list) {
                // Each non-null hit becomes its own alarm, so one position inside two polygons of
                // a task raises two alarms.
                if (surveilObject != null) {
                    logger.info("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + getName()
                        + ",hit the object:" + surveilObject.toString() + " for task[" + task.getId() + "]");
                    // An interrupted put is logged and the interrupt kept for the thread, so the
                    // remaining puts are dropped too.
                    try {
                        AnalysisResultProcessor.getInstance()
                            .put(SurveilTaskUtil.toSurveilAlarm(analyzeMessage, task, surveilObject));
                    } catch (InterruptedException e) {
                        logger.error(e, e);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        logger.info("[" + analyzeMessage.getMessageId() + "]GPSMsgAlarmAnalyzer[execute]" + getName() + ",elapsed time:"
            + (System.currentTimeMillis() - t) + " ms");
    }
    
    /**
     * Each library is scanned object by object through the cache. An exception inside one library,
     * such as from a null cached object, ends that library's scan but keeps the hits already
     * added, and the scan moves on to the next library.
     */
    @Override
    List<SurveilObject> queryObject(int taskType, List<SurveilLib> libraries, String feature) {
        if (libraries == null || feature == null) {
            return null;
        }

        List<SurveilObject> list = new ArrayList<>();
        for (SurveilLib lib : libraries) {
            try {
                if (lib == null) {
                    logger.debug("GPSMsgAlarmAnalyzer[queryObject]" + getName() + ",feature:" + feature
                        + ",library is null.");
                    continue;
                }

                for (String objId : lib.getObjects()) {
                    SurveilObject obj = TaskCacheManager.getInstance().getLibraryObject(objId, lib.getId());
                    // The point goes in as the first argument and the object's stored feature,
                    // taken as the polygon, as the second.
                    if (SurveilTaskUtil.checkPointInPolygon(feature, obj.getObjFeature())) {
                        list.add(obj);
                    }
                }
            } catch (Exception e) {
                logger.error(e, e);
            }
        }

        return list;
    }
    
    /**
     * Name and type come straight from the type passed to the constructor, GPSAlarm.
     */
    @Override
    public String getName() {
        return surveilTaskType.getName();
    }
    
    @Override
    public SurveilTaskType getSurveilTaskType() {
        return surveilTaskType;
    }
    
    /**
     * Sends nothing. Hits are queued to AnalysisResultProcessor in execute instead.
     */
    @Override
    public void send(AnalyzeMessage analyzeMessage, SurveilObject surveilObject) {
        
    }
}
