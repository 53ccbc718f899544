/*
 * Sends face recognition requests for face clustering tasks in two passes, chosen by the STEP
 * entry of the message map. A message with no STEP is stamped with the task type and FeatureResp,
 * then fanned out to every matching cached task, each through a new AnalyzeMessage and a new
 * SurveilTask built from the cached one. A message whose STEP is RecognitionResp is resent for the
 * task stored in it under KEY_SURVEIL_TASK. faceFeatureRespAnalyzerTask does the sending for both
 * passes and stores the task into the message, which is what the second pass reads.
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
import com.suntek.eap.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 特征消息分析器. <br>
 */
public class FaceClusteringFeatureRespAnalyzer extends StandardMsgAlarmAnalyzer {
    /**
     * This is the map key under which faceFeatureRespAnalyzerTask stores the task in the message
     * map, and under which execute reads it back on the RecognitionResp pass.
     */
    static final String KEY_SURVEIL_TASK = "SurveilTask";
    
    public FaceClusteringFeatureRespAnalyzer() {
        super(SurveilTaskType.FaceClustering);
    }
    
    @Override
    public void execute(final AnalyzeMessage analyzeMessage) {
        long t = System.currentTimeMillis();
        
        SurveilTaskLogger.log.debug("[" + analyzeMessage.getMessageId()
            + "]FaceClusteringFeatureRespAnalyzer[execute]name:" + getName() + ",analyzeMessages:"
            + analyzeMessage.toString());
        
        // Any step other than null or RecognitionResp, FeatureResp included, does nothing here
        // beyond the logs.
        FaceRecognitionStep step = (FaceRecognitionStep) analyzeMessage.getAnalyzeMessage().get("STEP");
        if (step == null) {
            analyzeMessage.getAnalyzeMessage().put("TASK_TYPE", getSurveilTaskType().getIndex());
            analyzeMessage.getAnalyzeMessage().put("STEP", FaceRecognitionStep.FeatureResp);
            faceFeatureRespAnalyzerAllTask(analyzeMessage);
        } else if (FaceRecognitionStep.RecognitionResp == step) {
            SurveilTask task = (SurveilTask) analyzeMessage.getAnalyzeMessage().get(KEY_SURVEIL_TASK);
            faceFeatureRespAnalyzerTask(analyzeMessage, task);
        }
        
        logger.debug("[" + analyzeMessage.getMessageId() + "]FaceClusteringFeatureRespAnalyzer[execute]" + getName()
            + ",elapsed time:" + (System.currentTimeMillis() - t) + " ms");
    }
    
    private void faceFeatureRespAnalyzerAllTask(AnalyzeMessage analyzeMessage) {
        List<SurveilTask> surveilTasks = TaskCacheManager.getInstance().getTask(getSurveilTaskType().getIndex());
        for (SurveilTask task : surveilTasks) {
            // This reads as: devices are null, or neither the all-devices marker nor this device
            // is listed. An empty device list falls into the second case and is skipped as well.
            if (task.getDevices() == null || !task.getDevices().contains(Constants.ALL_DEVICE_ID)
                && !task.getDevices().contains(analyzeMessage.getDeviceId())) {
                logger.warn("[" + analyzeMessage.getMessageId()
                    + "]FaceClusteringFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "device["
                    + analyzeMessage.getDeviceId() + "]" + " not task" + ".");
                continue;
            }
            if (task.getLibraries() == null || task.getLibraries().isEmpty()) {
                logger.debug("[" + analyzeMessage.getMessageId()
                    + "]FaceClusteringFeatureRespAnalyzer[faceFeatureRespAnalyzer]" + "libraries is empty of task["
                    + task.getId() + "]");
                continue;
            }
            
            // Each task gets its own copy of the message, which keeps this new instance, not the
            // cached task object.
            SurveilTask tmpTask = new SurveilTask(task);
            faceFeatureRespAnalyzerTask(new AnalyzeMessage(analyzeMessage.getAnalyzeMessage(),
                analyzeMessage.getSurveilTaskType()), tmpTask);
        }
    }
    
    private void faceFeatureRespAnalyzerTask(AnalyzeMessage analyzeMessage, SurveilTask task) {
        // Only the first library of the task is used. The threshold falls straight from the task's
        // value to THRESHOLD_FACE_ALARM when it comes out 0, with no library-level step.
        SurveilLib lib = task.getLibraries().get(0);
        
        int threshold = StringUtil.nullToZero(task.getThreshold());
        threshold = threshold == 0 ? Constants.THRESHOLD_FACE_ALARM : threshold;
        
        String tmpId = String.valueOf(lib.getId()) + "_" + analyzeMessage.getUUID() + "_"
            + analyzeMessage.getDeviceId();
        // User data starts as every entry of the message map minus the feature, which goes
        // separately as the feature argument. The task fields are then written over any same-named
        // entries, such as TASK_TYPE.
        Map<String, Object> userData = new HashMap<>();
        userData.putAll(analyzeMessage.getAnalyzeMessage());
        userData.remove(analyzeMessage.getFeatureKey());
        userData.put("TASK_ID", task.getId());
        userData.put("TASK_TYPE", task.getType());
        userData.put("TASK_NAME", task.getName());
        
        String msg = SurveilTaskUtil.makeFaceRecognitionMsg(tmpId, analyzeMessage.getFeature(), lib.getId(), threshold,
            userData);
        // The task is stored after userData is built, so it is not part of this request's user
        // data; execute reads it back under this key when STEP is RecognitionResp.
        analyzeMessage.getAnalyzeMessage().put(KEY_SURVEIL_TASK, task);
        // Cached under the UUID and the task id, before the send, so the entry exists even if the
        // send throws.
        TaskCacheManager.getInstance().analyzeMessageCache.put(
            SurveilTaskUtil.makeClusteringMessageKey(analyzeMessage.getUUID(), task.getId()), analyzeMessage);
        
        try {
            String key = "";
            // Static libraries use the STATIC_LIB_1_N key and every other library type uses
            // DYNAMIC_LIB_1_N. Send and encoding errors are only logged, and no counters are kept
            // here.
            if (Constants.LIB_TYPE_STATIC == lib.getType()) {
                key = SurveilTaskUtil.makeFaceRecognitionKey("STATIC_LIB_1_N", "", "SURVEIL_TASK",
                    String.valueOf(task.getType()), Constants.LOCAL_IPADDRESS);
            } else {
                key = SurveilTaskUtil.makeFaceRecognitionKey("DYNAMIC_LIB_1_N", "", "SURVEIL_TASK",
                    String.valueOf(task.getType()), Constants.LOCAL_IPADDRESS);
            }
            EAP.kafka.sendMessage("Q_REQ_FIE", key.getBytes("UTF-8"), msg.getBytes("UTF-8"));
        } catch (Exception e) {
            logger.error(e, e);
        }
    }
}
