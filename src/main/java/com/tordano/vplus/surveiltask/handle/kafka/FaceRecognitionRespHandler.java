/*
 * Consumes face-recognition responses from Kafka and turns matches into alarms for the result
 * processor. handle parses the message key into a FaceRecognitionKey and keeps only static or
 * dynamic 1:N comparisons addressed to this gateway. It then routes by the key's task type: face
 * alarm goes to handleAlarm, anything else to handleClustering. Both paths call toSurveilAlarm,
 * which reads the original request back from TaskCacheManager's analyzeMessageCache and combines
 * it with the top result and the matched library object. A failed or empty clustering comparison
 * is retried by trimming the task's library list and re-running the clustering analyzer, so one
 * cache entry can pass through this class several times.
 */
package com.tordano.vplus.surveiltask.handle.kafka;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.cache.CacheLoader;
import com.tordano.vplus.surveiltask.analyzer.FaceClusteringFeatureRespAnalyzer;
import com.tordano.vplus.surveiltask.cache.TaskCacheManager;
import com.tordano.vplus.surveiltask.job.AnalysisResultProcessor;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.metrics.GatewayCounter;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.FaceRecognitionKey;
import com.tordano.vplus.surveiltask.model.FaceRecognitionStep;
import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.eap.EAP;
import com.suntek.eap.kafka.MessageHandler;
import com.suntek.eap.util.StringUtil;
import com.suntek.gwf.util.DateUtil;
import com.suntek.vplus.collect.core.util.CommonUtil;
import com.suntek.vplus.instrument.CounterFactory;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import kafka.message.MessageAndMetadata;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Title: FaceRecognitionRespHandler.java
 * </p>
 * <p>
 * Description:
 * 
 * 人脸识别后的返回结果处理类
 * 
 * </p>
 * 
 */
public class FaceRecognitionRespHandler implements MessageHandler {

    static Logger logger = SurveilTaskLogger.log;

    /**
     * Used only to re-run a clustering comparison against the remaining libraries.
     */
    static FaceClusteringFeatureRespAnalyzer faceClusteringAnalyzer = new FaceClusteringFeatureRespAnalyzer();

    /**
     * Counts only face-alarm responses; clustering responses are not recorded here.
     */
    GatewayCounter counterRecognitionResp = CounterFactory.getCounter("FaceRecognitionResp",
            GatewayCounter.class);

    public void handle(MessageAndMetadata<byte[], byte[]> data) throws Exception {
        // Early returns inside the try skip the elapsed-time log at the end, so that log appears
        // only for messages that were parsed and routed or that threw.
        long t = System.currentTimeMillis();
        try {
            String content = "";
            String dataInfo = new StringBuilder(" topic:").append(data.topic()).append(" , partition:")
                    .append(data.partition()).append(" , offset:").append(data.offset()).toString();

            String key = "";
            FaceRecognitionKey keyObj = null;
            try {
                // The key is trimmed before parsing; a key that cannot be parsed yields null, and
                // the message is dropped with only a debug log.
                key = StringUtil.trim(new String(data.key(), "UTF-8"));
                keyObj = SurveilTaskUtil.toFaceRecognitionKey(key);
                if (keyObj == null) {
                    logger.debug(
                            new StringBuilder(
                                    "FaceRecognitionRespHandler[handle]can't convert to FaceRecognitionKey Object from key message:")
                                    .append(key).toString());
                    return;
                }
                // 只处理静态库或动态库的1:N比对消息
                if (!"STATIC_LIB_1_N".equals(keyObj.getRequestType())
                        && !"DYNAMIC_LIB_1_N".equals(keyObj.getRequestType())) {
                    // Any other request type is dropped without logging.
                    return;
                }
                // 判断该消息是否属于本地网关
                if (!keyObj.getGwId().equals(Constants.LOCAL_IPADDRESS)) {
                    logger.debug(
                            new StringBuilder("FaceRecognitionRespHandler[handle]The message does not belong to the gateway because it does not contain local ipaddress.")
                                    .append(Constants.LOCAL_IPADDRESS).toString());
                    return;
                }
                content = new String(data.message(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error(
                        new StringBuilder("FaceRecognitionRespHandler[filterDataToString]trans message error,dataInfo:")
                                .append(dataInfo).append(" , error : ").append(e.getMessage()).toString(),
                        e);
            }
            // Content stays empty when decoding failed, so such a message ends here.
            if (StringUtil.isEmpty(content) || keyObj == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> json = JSON.parseObject(content, new TypeReference<Map<String, Object>>() {
            });
            logger.debug(new StringBuilder("FaceRecognitionRespHandler[handle]key ").append(key)
                    .append(",response json = ").append(CommonUtil.generLogByMap(json)).toString());
            // The key's task type is a numeric string; a non-numeric value throws, and the outer
            // catch logs it.
            if (Constants.TASK_TYPE_FACE_ALARM == Integer.valueOf(keyObj.getTaskType())) {
                logger.debug(new StringBuilder("FaceRecognitionRespHandler[handle]key = ").append(key)
                        .append(",response = ").append(json).toString());
                handleAlarm(json);
            } else {
                logger.debug(new StringBuilder("FaceRecognitionRespHandler[handle]key = ").append(key)
                        .append(",response = ").append(CommonUtil.generLogByMap(json)).toString());
                // 人脸聚类，算法处理结果
                handleClustering(json);
            }
        } catch (Exception e) {
            logger.error("FaceRecognitionRespHandler[handle]message analysis error.", e);
        }
        logger.debug(new StringBuilder("FaceRecognitionRespHandler[handle]elapsed time:")
                .append(System.currentTimeMillis() - t).append(" ms").toString());
    }

    void handleClustering(Map<String, Object> json) throws Exception {
        // STATUS_CODE is read before USER_DATA is checked, so a missing code throws before the
        // null check below.
        int code = (Integer) json.get("STATUS_CODE");
        // On this path the cache key is the UUID and TASK_ID inside USER_DATA. The alarm path
        // uses the top-level UUID instead.
        Map<String, Object> userData = JSON.parseObject((String) json.get("USER_DATA"), Map.class);
        if (userData == null) {
            logger.error("FaceRecognitionRespHandler[handle]userData is empty or null.");
            return;
        }
        String uuid = SurveilTaskUtil.makeClusteringMessageKey(userData.get("UUID"), userData.get("TASK_ID"));
        AnalyzeMessage analyzeMessage = null;
        try {
            // Catches the Guava exception raised when no value can be loaded for the key, meaning
            // the message is no longer cached; the log shows the top-level UUID, not the cache
            // key.
            analyzeMessage = TaskCacheManager.getInstance().analyzeMessageCache.get(uuid);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            logger.error(
                    new StringBuilder(
                            "FaceRecognitionRespHandler[handleClustering]Unable to find face message for being clustering in the cach.UUID:")
                                    .append((String) json.get("UUID")).toString());
            return;
        }

        JSONArray resultInfo = (JSONArray) json.get("RESULT_INFO");
        // On failure or an empty result, the first library is dropped and the remaining ones are
        // compared again. For example, [A, B, C] becomes [B, C]. With one library left, none of
        // them holds the face, so the entry is removed and no alarm is built.
        if (Constants.SUCCESS_CODE != code || resultInfo == null || resultInfo.size() == 0) {
            // The task travels in the cached message under SurveilTask, and its library list is
            // changed in place.
            SurveilTask task = (SurveilTask) analyzeMessage.getAnalyzeMessage().get("SurveilTask");
            // 聚类对比多个库，没有返回结果移除第一个库，再用剩下的库重新比对
            if (task.getLibraries().size() > 1) {
                // remove(0) changes the task's own list; the message is then put back under the
                // same key, and the analyzer runs again with STEP set to RecognitionResp.
                task.getLibraries().remove(0);
                analyzeMessage.getAnalyzeMessage().put("SurveilTask", task);
                TaskCacheManager.getInstance().analyzeMessageCache.put(uuid, analyzeMessage);
                analyzeMessage.getAnalyzeMessage().put("STEP", FaceRecognitionStep.RecognitionResp);
                faceClusteringAnalyzer.execute(analyzeMessage);
                return;
            }
            TaskCacheManager.getInstance().analyzeMessageCache.invalidate(uuid);
            return;
        }
        // The cache entry is removed only when no retry remains, once the alarm has read it.
        AnalysisResultProcessor.getInstance().put(toSurveilAlarm(SurveilTaskType.FaceClustering, json, uuid));
        // Reached only when toSurveilAlarm returned; if it throws, for example because the face is
        // not in its library, this invalidate is skipped and the exception reaches handle's catch.
        TaskCacheManager.getInstance().analyzeMessageCache.invalidate(uuid);
    }

    void handleAlarm(Map<String, Object> json) throws InterruptedException {
        // Total is counted for every alarm response, and each response then ends as exactly one of
        // fail or success, unless reading STATUS_CODE throws.
        counterRecognitionResp.increaseTotalCount();
        counterRecognitionResp.increaseTotalDeltaCount();
        int code = (Integer) json.get("STATUS_CODE");
        if (Constants.SUCCESS_CODE != code) {
            counterRecognitionResp.increaseFailCount();
            counterRecognitionResp.increaseFailDeltaCount();
            return;
        }
        String uuid = (String) json.get("UUID");
        JSONArray resultInfo = (JSONArray) json.get("RESULT_INFO");
        if (resultInfo == null || resultInfo.size() == 0) {
            logger.warn(
                    new StringBuilder("FaceRecognitionRespHandler[handle]RESULT_INFO is empty or null.UUID:")
                            .append(uuid).toString());
            counterRecognitionResp.increaseFailCount();
            counterRecognitionResp.increaseFailDeltaCount();
            return;
        }
        try {
            // Success is counted before the alarm is built, so an alarm that fails in
            // toSurveilAlarm still counts as a success and is only logged below.
            counterRecognitionResp.increaseSuccessCount();
            counterRecognitionResp.increaseSuccessDeltaCount();
            try {
                // The request start time is the second underscore-separated part of the UUID, in
                // yyyyMMddHHmmss form; for "A_B_C" it is "B". A UUID without an underscore throws
                // here, and only the delay metric is skipped.
                String startTime = String.valueOf(json.get("UUID")).split("_")[1];
                SurveilTaskUtil.setMetricDelayTime(counterRecognitionResp, startTime,
                        "yyyyMMddHHmmss");
            } catch (Exception e) {
                logger.error(e, e);
            }

            logger.debug(new StringBuilder(
                    "FaceRecognitionRespHandler[handleAlarm]put alarm to queue for sending.UUID:").append(uuid)
                            .toString());
            // Unlike handleClustering, this path leaves the cache entry for uuid in place after
            // building the alarm.
            AnalysisResultProcessor.getInstance().put(toSurveilAlarm(SurveilTaskType.FaceAlarm, json, uuid));
        } catch (Exception e) {
            logger.error(e, e);
        }

    }

    /**
     * uuid is the key the caller's message is cached under: for clustering the UUID and TASK_ID
     * inside USER_DATA, for a face alarm the request's id, which the response's UUID carries.
     */
    @SuppressWarnings({ "unchecked" })
    private SurveilAlarm toSurveilAlarm(SurveilTaskType surveilTaskType, Map<String, Object> json, String uuid)
            throws Exception {
        // TASK_ID and TASK_TYPE for the alarm come from the response's USER_DATA, while the
        // capture details come from the cached message.
        Map<String, Object> userData = JSON.parseObject((String) json.get("USER_DATA"), new TypeReference<Map<String, Object>>() {
        });
        JSONArray resultInfo = (JSONArray) json.get("RESULT_INFO");
        // Only the first RESULT_INFO entry is used; both callers have already returned when the
        // array is empty.
        JSONObject result = (JSONObject) resultInfo.get(0);

        String faceId = String.valueOf(result.get("FACE_ID"));
        String groupId = (String) json.get("GROUP_ID");
        // The face is looked up by its FACE_ID in the library named by the response's top-level
        // GROUP_ID; without it no alarm is built.
        SurveilObject face = TaskCacheManager.getInstance().getLibraryObject(faceId, groupId);
        if (face == null) {
            throw new Exception(new StringBuilder("FaceRecognitionRespHandler[toSurveilAlarm]The face object[")
                    .append(faceId).append("] can't be found in the db[").append(groupId).append("].").toString());
        }
        AnalyzeMessage analyzeMessage = null;
        // Any lookup failure is turned into a new exception naming uuid, which the caller logs.
        try {
            analyzeMessage = TaskCacheManager.getInstance().analyzeMessageCache.get(uuid);
        } catch (Exception e) {
            throw new Exception(
                    new StringBuilder("FaceRecognitionRespHandler[toSurveilAlarm]can't find uuid:")
                            .append(uuid).append(" in cache.").toString());
        }
        // Removes the feature from the cached message map itself before that map becomes the
        // alarm's user data, so the alarm carries no feature, matching the empty object feature
        // below.
        analyzeMessage.getAnalyzeMessage().remove(analyzeMessage.getFeatureKey());
        SurveilAlarm surveilAlarm = new SurveilAlarm(surveilTaskType);
        surveilAlarm.setUserData(analyzeMessage.getAnalyzeMessage());
        // Each alarm gets a fresh id, so two responses for the same request produce two distinct
        // alarms.
        surveilAlarm.setAlarmId(EAP.keyTool.getUUID());
        surveilAlarm.setDeviceId((String) analyzeMessage.getAnalyzeMessage().get("DEVICE_ID"));
        surveilAlarm.setAlarmImg((String) analyzeMessage.getAnalyzeMessage().get("OBJ_PIC"));
        surveilAlarm.setFrameImg((String) analyzeMessage.getAnalyzeMessage().get("PIC"));
        surveilAlarm.setOrgCode((String) analyzeMessage.getAnalyzeMessage().get("ORG_CODE"));
        surveilAlarm.setSceneId((String) analyzeMessage.getAnalyzeMessage().get("SCENE_ID"));
        surveilAlarm.setOriginalDeviceId((String) analyzeMessage.getAnalyzeMessage().get("ORIGINAL_DEVICE_ID"));
        surveilAlarm.setAlarmTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        surveilAlarm.setObjectId(faceId);
        surveilAlarm.setScore(String.valueOf(result.get("SCORE")));
        surveilAlarm.setDbId(groupId);
        surveilAlarm.setDbName(face.getLibName());
        surveilAlarm.setObjectExtendInfo(face.getObjExtendInfo());
        surveilAlarm.setObjectPicture(face.getObjPicture());
        surveilAlarm.setObjectFeature(""); // 告警中不带特征
        Date d = null;
        // Capture time comes first from JGSK, a 12-digit yyMMddHHmmss text reformatted to
        // yyyy-MM-dd HH:mm:ss, then from CAPTURE_TIME as given, and otherwise from the current
        // time.
        if (analyzeMessage.getAnalyzeMessage().keySet().contains("JGSK")) {
            d = DateUtil.toDate(String.valueOf(analyzeMessage.getAnalyzeMessage().get("JGSK")), "yyMMddHHmmss");
            surveilAlarm.setCaptureTime(DateUtil.toString(d, "yyyy-MM-dd HH:mm:ss"));
        } else if (analyzeMessage.getAnalyzeMessage().keySet().contains("CAPTURE_TIME")) {
            surveilAlarm.setCaptureTime(String.valueOf(analyzeMessage.getAnalyzeMessage().get("CAPTURE_TIME")));
        } else {
            surveilAlarm.setCaptureTime(DateUtil.toString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }
        surveilAlarm.setTaskId((String) userData.get("TASK_ID"));
        surveilAlarm.setTaskType(String.valueOf(userData.get("TASK_TYPE")));
        return surveilAlarm;
    }
}
