/*
 * Takes feature-extraction responses from Kafka, keeps only messages keyed
 * ObjName=resp_feature_extract, and turns each valid one into face-alarm and, when enabled,
 * face-clustering analysis. handle decodes the payload through filterDataToString, parses it to a
 * map, and passes it to checkFaceFeatureRespMsg. That method uses hasUuidAndExtendInfo and returns
 * the parsed USER_DATA map with the feature added, or null to reject the message. The static
 * counter records total, success and fail counts plus a delay metric. The two static analyzers are
 * shared by every handler instance.
 */
package com.tordano.vplus.surveiltask.handle.kafka;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tordano.vplus.surveiltask.analyzer.FaceAlarmFeatureRespAnalyzer;
import com.tordano.vplus.surveiltask.analyzer.FaceClusteringFeatureRespAnalyzer;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.metrics.GatewayCounter;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.Constants;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.eap.kafka.MessageHandler;
import com.suntek.eap.util.StringUtil;
import com.suntek.vplus.instrument.CounterFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kafka.message.MessageAndMetadata;

import org.apache.log4j.Logger;

/**
 * <p>Title: FaceFeatureRespHandler.java</p>
 * <p>Description: 特征提取返回消息处理类，校验后交给布控告警分析</p>
 * 
 */
public class FaceFeatureRespHandler implements MessageHandler {

    /**
     * Logger 对象
     */
    private static Logger logger = SurveilTaskLogger.log;

    /**
     * The same key names the feature both in the response and in the user-data map handed to the
     * analyzers.
     */
    private final static String KEY_FEATURE = "FEATURE_INFO";

    /**
     * 全局处理类对象
     */
    private static FaceAlarmFeatureRespAnalyzer faceAlarmAnalyzer = new FaceAlarmFeatureRespAnalyzer();

    private static FaceClusteringFeatureRespAnalyzer faceClusteringAnalyzer = new FaceClusteringFeatureRespAnalyzer();

    /**
     * 特征提取返回消息计数器
     */
    private static GatewayCounter counterFaceFeatureResp = CounterFactory
            .getCounter("FaceFeatureResp", GatewayCounter.class);

    /**
     * Handler message
     * 
     * @param data 监听信息
     * @throws Exception 异常
     */
    public void handle(MessageAndMetadata<byte[], byte[]> data) throws Exception {
        // Every exception, including a bad JSON payload or a missing field, is logged by the catch
        // below and not rethrown, so one bad message never stops the consumer; a failure after the
        // total count leaves the message counted as neither success nor fail.
        try {
            @SuppressWarnings("unchecked")
			String content = filterDataToString(data);
            // Empty content covers both a message with another key and a payload that could not be
            // decoded; neither is counted.
            if (StringUtil.isEmpty(content)) { // 过滤
                return;
            }
            long t = System.currentTimeMillis();
            counterFaceFeatureResp.increaseTotalCount();
            counterFaceFeatureResp.increaseTotalDeltaCount();
            logger.debug(new StringBuilder("FaceFeatureRespHandler[handle]feature extract response content = ")
                    .append(content).append(",threadid=").append(Thread.currentThread().getId()).toString());
            Map<String, Object> json = JSON.parseObject(content, new TypeReference<Map<String, Object>>() {
            });
            // Null means the response was rejected; otherwise the result is the parsed USER_DATA
            // map plus the feature.
            Map<String, Object> userData = checkFaceFeatureRespMsg(json);
            if (userData != null) {
                // The analyzers only see userData, so the response's top-level UUID is copied into
                // it here.
                userData.put("UUID", json.get("UUID"));
                counterFaceFeatureResp.increaseSuccessCount();
                counterFaceFeatureResp.increaseSuccessDeltaCount();
                AnalyzeMessage analyzeMessage = new AnalyzeMessage(userData, SurveilTaskType.FaceAlarm);
                // Feeds the request time from analyzeMessage into the counter's delay metric,
                // parsed with the pattern given here.
                SurveilTaskUtil.setMetricDelayTime(counterFaceFeatureResp, analyzeMessage.getRequestTime(),
                        "yyyy-MM-dd HH:mm:ss");
                // Success is counted even when FaceAlarm is not enabled in SURVEIL_TASK_TYPES;
                // analysis runs only when it is, and clustering only when FaceClustering is.
                if (Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.FaceAlarm.getIndex()))) {
                    faceAlarmAnalyzer.execute(analyzeMessage);
                }
                if (Constants.SURVEIL_TASK_TYPES.contains(String.valueOf(SurveilTaskType.FaceClustering.getIndex()))) {
                    // A second AnalyzeMessage is built over the same userData map, tagged for
                    // clustering instead of alarm.
                    faceClusteringAnalyzer.execute(new AnalyzeMessage(userData, SurveilTaskType.FaceClustering));
                }
            } else {
                counterFaceFeatureResp.increaseFailCount();
                counterFaceFeatureResp.increaseFailDeltaCount();

            }

            logger.debug(
                    new StringBuilder("FaceFeatureRespHandler[handle]elapsed time:").append(System.currentTimeMillis() - t)
                            .append(" ms").append(",threadid=").append(Thread.currentThread().getId()).toString());
        } catch (Exception e) {
            logger.error("FaceFeatureRespHandler[handle]特征提取返回后进行布控告警分析失败", e);
        }
    }

    /**
     * check feature extract response message
     * 
     * @param respMsg 特征提取返回的消息
     * @return Map&lt;String, Object&gt;
     */
    private Map<String, Object> checkFaceFeatureRespMsg(Map<String, Object> respMsg) {
        // Without UUID, or with a null USER_DATA, the message is rejected without a log entry.
        if (hasUuidAndExtendInfo(respMsg)) {
            String uuid = (String) respMsg.get("UUID");
            String[] uuidArray = uuid.split("_");
            // The UUID must split on underscores into at least three parts: "a_b_c" passes, "a_b"
            // is rejected.
            if (uuidArray.length < 3) {
                return null;
            }

            // ERROR_CODE must be present as an integer; a missing value throws on unboxing, and
            // handle logs it.
            int code = (Integer) respMsg.get("ERROR_CODE");
            String faceFeature = StringUtil.nvl((String) respMsg.get(KEY_FEATURE), ""); // 人脸特征
            // USER_DATA arrives as a nested JSON string, so it is parsed a second time into its
            // own map.
            Map<String, Object> userData = JSON.parseObject((String) respMsg.get("USER_DATA"),
                    new TypeReference<Map<String, Object>>() {
                    });
            String deviceId = (String) userData.get("DEVICE_ID");
            if (StringUtil.isNull(deviceId) || StringUtil.isEmpty(deviceId)) {
                logger.warn(
                        new StringBuilder("FaceFeatureRespHandler[handle]deviceId is empty or error code<>0,uuid:")
                                .append(uuid).append(",threadid=").append(Thread.currentThread().getId()).toString());
                return null;
            }
            // Both a success code and a non-empty feature are required; the feature is added under
            // FEATURE_INFO so the analyzers find it.
            if (Constants.SUCCESS_CODE == code && !StringUtil.isEmpty(faceFeature)) {
                userData.put(KEY_FEATURE, faceFeature);
                return userData;
            } else {
                logger.warn(new StringBuilder(
                        "FaceFeatureRespHandler[handle]feature extract is empty or error code<>0,threadid=")
                                .append(Thread.currentThread().getId()).toString());
                return null;
            }
        } else {
        	return null;
        }
    }

    /**
     * check has uuid and user data property
     * 
     * @param contentJson contentJson
     * @return boolean
     */
    private boolean hasUuidAndExtendInfo(Map<String, Object> contentJson) {
        // A USER_DATA key that is present with a null value fails this check the same as a missing
        // key.
        if (contentJson.containsKey("UUID") && contentJson.containsKey("USER_DATA")
                && contentJson.get("USER_DATA") != null) {
            return true;
        }
        return false;
    }

    /**
     * filter data to string
     * 
     * @param data data
     * @return String
     */
    private String filterDataToString(MessageAndMetadata<byte[], byte[]> data) {
        String content = "";
        // Built only for the error log below.
        String dataInfo = new StringBuilder(" topic:").append(data.topic()).append(" , partition:")
                .append(data.partition()).append(" , offset:").append(data.offset()).toString();

        try {
            String key = new String(data.key(), "UTF-8");
            // Only this exact key is accepted; any other key leaves content empty, so handle drops
            // the message.
            if ("ObjName=resp_feature_extract".equals(key)) {
                content = new String(data.message(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            logger.error(new StringBuilder("FaceFeatureRespHandler[filterDataToString]trans message error,dataInfo:")
                    .append(dataInfo).append(" , error : ").append(e.getMessage()).toString(), e);
        }
        return content;
    }

}
