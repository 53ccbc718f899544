/*
 * Turns a face-feature response into face recognition requests for each face alarm task that
 * covers the message's device. execute stamps the task type and the FeatureResp step onto the
 * message map. faceFeatureRespAnalyzer then walks the cached tasks and their libraries. For each
 * library it caches the message under its own id and sends one request to the Q_REQ_FIE Kafka
 * topic. The inherited gatewayCounter records totals, successes and failures of these sends.
 */
package com.tordano.vplus.surveiltask.analyzer;

import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.FaceRecognitionStep;
import com.tordano.vplus.surveiltask.model.SurveilLib;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.eap.EAP;
import com.suntek.eap.util.DateUtil;
import com.suntek.eap.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 特征消息分析器. <br>
 */
public class FaceAlarmFeatureRespAnalyzer extends StandardMsgAlarmAnalyzer {
    public FaceAlarmFeatureRespAnalyzer() {
        super(SurveilTaskType.FaceAlarm);
    }
    
    @Override
    public void execute(final AnalyzeMessage analyzeMessage) {
        long t = System.currentTimeMillis();
        
        SurveilTaskLogger.log.debug("[" + analyzeMessage.getMessageId() + "]FaceAlarmFeatureRespAnalyzer[execute]name:"
            + getName() + ",analyzeMessages:" + analyzeMessage.toString() + ",threadid:"
            + Thread.currentThread().getId());
        
        // These are stamped before the fan-out, so each copy cached per library in
        // faceFeatureRespAnalyzer already carries the task type and the FeatureResp step.
        analyzeMessage.getAnalyzeMessage().put("TASK_TYPE", getSurveilTaskType().getIndex());
        analyzeMessage.getAnalyzeMessage().put("STEP", FaceRecognitionStep.FeatureResp);
        
        logger.debug("[" + analyzeMessage.getMessageId() + "]FaceAlarmFeatureRespAnalyzer[execute]" + getName()
            + ",msg request time:" + analyzeMessage.getRequestTime() + ",now time:"
            + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + ",threadid:" + Thread.currentThread().getId());
        faceFeatureRespAnalyzer(analyzeMessage);
        
        logger.info("[" + analyzeMessage.getMessageId() + "]FaceAlarmFeatureRespAnalyzer[execute]" + getName()
            + ",elapsed time:" + (System.currentTimeMillis() - t) + " ms,threadid:" + Thread.currentThread().getId());
    }
    
    /**
     * Tasks come from the cache by this analyzer's type index. A task is skipped when it has no
     * devices, lists neither ALL_DEVICE_ID nor the message's device, or has no libraries. A null
     * library is skipped on its own, and every other library gets one request.
     */
    private void faceFeatureRespAnalyzer(AnalyzeMessage analyzeMessage) {
        List<SurveilTask> surveilTasks = TaskCacheManager.getInstance().getTask(getSurveilTaskType().getIndex());
        // With no cached task of this type, nothing is cached and nothing is sent.
        if (surveilTasks == null || surveilTasks.isEmpty()) {
            logger.debug("[" + analyzeMessage.getMessageId() + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]"
                + "task is empty of type[" + getSurveilTaskType().getIndex() + "]" + ",threadid:"
                + Thread.currentThread().getId());
            return;
        }
        
        for (SurveilTask task : surveilTasks) {
            if (task.getDevices() == null || task.getDevices().isEmpty()) {
                logger.debug("[" + analyzeMessage.getMessageId()
                    + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "device is empty of task["
                    + task.getId() + "]" + ",threadid:" + Thread.currentThread().getId());
                continue;
            }
            
            // A task matches when it lists the all-devices marker or this exact device id; any
            // other task is passed over with a warning.
            if (!task.getDevices().contains(Constants.ALL_DEVICE_ID)
                && !task.getDevices().contains(analyzeMessage.getDeviceId())) {
                logger.warn("[" + analyzeMessage.getMessageId()
                    + "]FaceClusteringFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "device["
                    + analyzeMessage.getDeviceId() + "]" + " not task" + "." + ",threadid:"
                    + Thread.currentThread().getId());
                continue;
            }
            
            if (task.getLibraries() == null || task.getLibraries().isEmpty()) {
                logger.debug("[" + analyzeMessage.getMessageId()
                    + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "libraries is empty of task["
                    + task.getId() + "]" + ",threadid:" + Thread.currentThread().getId());
                continue;
            }
            
            for (SurveilLib lib : task.getLibraries()) {
                if (lib == null) {
                    logger.debug("[" + analyzeMessage.getMessageId()
                        + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "library is null of task["
                        + task.getId() + "]" + ",threadid:" + Thread.currentThread().getId());
                    continue;
                }
                
                // The threshold falls back in order: the task's value, then the library's, then
                // THRESHOLD_FACE_ALARM, each used only if the one before came out 0. Example: the
                // task gives 0 and the library gives 85, so 85 is sent; if both give 0, the
                // constant is sent.
                int threshold = StringUtil.nullToZero(task.getThreshold());
                threshold = threshold == 0 ? StringUtil.nullToZero(lib.getThreshold()) : threshold;
                threshold = threshold == 0 ? Constants.THRESHOLD_FACE_ALARM : threshold;
                
                // The id joins library id, message UUID and device id; for example, library 7,
                // UUID u1 and device d9 give "7_u1_d9". So each library has its own cache entry
                // for the same message, and because it is cached before the send, the entry stays
                // even if the send fails.
                String tmpId = String.valueOf(lib.getId()) + "_" + analyzeMessage.getUUID() + "_"
                    + analyzeMessage.getDeviceId();
                TaskCacheManager.getInstance().analyzeMessageCache.put(tmpId, analyzeMessage);
                Map<String, Object> userData = new HashMap<>();
                userData.put("TASK_ID", task.getId());
                userData.put("TASK_TYPE", task.getType());
                userData.put("TASK_NAME", task.getName());
                userData.put("DEVICE_ID", analyzeMessage.getDeviceId());
                
                String msg = SurveilTaskUtil.makeFaceRecognitionMsg(tmpId, analyzeMessage.getFeature(), lib.getId(),
                    threshold, userData);

                // The key depends only on the task type and the local address, so every library of
                // one task is sent with the same key.
                String key = SurveilTaskUtil.makeFaceRecognitionKey("STATIC_LIB_1_N", "", "SURVEIL_TASK",
                    String.valueOf(task.getType()), Constants.LOCAL_IPADDRESS);

                logger.debug(
                    "[" + analyzeMessage.getMessageId() + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]"
                        + "topic:" + "Q_REQ_FIE" + ",key:" + key + ",msg:" + msg + ",threadid:"
                        + Thread.currentThread().getId());
                
                try {
                    long t = System.currentTimeMillis();
                    // Totals are counted before the delay metric and the send, so a throw from
                    // either is counted as a failure and never as a success.
                    gatewayCounter.increaseTotalCount();
                    gatewayCounter.increaseTotalDeltaCount();
                    SurveilTaskUtil.setMetricDelayTime(gatewayCounter, analyzeMessage.getRequestTime(),
                        "yyyy-MM-dd HH:mm:ss");
                    // Key and message are encoded as UTF-8 bytes. An encoding or send exception
                    // goes to the catch, and the loop continues with the next library.
                    EAP.kafka.sendMessage("Q_REQ_FIE", key.getBytes("UTF-8"), msg.getBytes("UTF-8"));
                    gatewayCounter.increaseSuccessCount();
                    gatewayCounter.increaseSuccessDeltaCount();
                    logger.info("[" + analyzeMessage.getMessageId()
                        + "]FaceAlarmFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + getName() + ",send kafka elapsed time:"
                        + (System.currentTimeMillis() - t) + " ms" + ",threadid:" + Thread.currentThread().getId());
                } catch (Exception e) {
                    gatewayCounter.increaseFailCount();
                    gatewayCounter.increaseFailDeltaCount();
                    logger.error(e, e);
                }
            }
        }
    }
}
