/*
 * Builds the string keys, JSON messages and flat alarm maps that pass between surveillance-task
 * components, and parses one of those keys back. toSurveilAlarm merges an analysis message, a task
 * and a matched object into a SurveilAlarm, and the trans* methods flatten such an alarm into an
 * outbound field map. makeFaceRecognitionKey and toFaceRecognitionKey are inverse encodings of the
 * same nested JSON shape, so their field names must change together. The remaining helpers check
 * search results, build message headers, record delay metrics and test whether a
 * longitude/latitude point lies inside a WKT polygon. All methods are static and share only the
 * geometry factory.
 */
package com.tordano.vplus.surveiltask.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.metrics.GatewayCounter;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.FaceRecognitionKey;
import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.suntek.eap.EAP;
import com.suntek.eap.util.StringUtil;
import com.suntek.gwf.service.ServiceRepository;
import com.suntek.gwf.util.DateUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.geotools.geometry.jts.JTSFactoryFinder;

public class SurveilTaskUtil {


    /**
     * Created with no hints, so it is the GeoTools default factory; checkPointInPolygon builds
     * each WKTReader on this single shared instance.
     */
    private static GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory( null );

    /**
     * 人脸聚类消息缓存key: the feature response's UUID and the task id, e.g. "20261217100000_a_1_TC".
     */
    public static String makeClusteringMessageKey(Object uuid, Object taskId) {
        // Plain string concatenation, so a null uuid or taskId becomes the text "null" in the key
        // instead of failing.
        return uuid + "_" + taskId;
    }

    /**
     * 对象特征缓存key
     * @param taskType
     * @param dbId
     * @param feature
     * @return
     */
    public static String makeObjFeatureKey(int taskType, String dbId, String feature) {
        // Produces taskType@dbId@feature with every '-' and ':' stripped from the feature, e.g.
        // (1, "lib", "ab-cd:ef") gives "1@lib@abcdef"; a null feature throws on replaceAll.
        return new StringBuilder(String.valueOf(taskType)).append("@")
                                                          .append(dbId)
                                                          .append("@")
                                                          .append(feature.replaceAll("-", "").replaceAll(":", ""))
                                                          .toString();
    }

    /**
     * 组装以图搜图的消息
     * @param uuid
     * @param faceFeature
     * @param groupId
     * @param threshold
     * @param userData
     * @return
     */
    public static String makeFaceRecognitionMsg(String uuid,
                                                String faceFeature,
                                                String groupId,
                                                int threshold,
                                                Map<String, Object> userData) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UUID", uuid);
        map.put("GROUP_ID", groupId);
        map.put("FACE_FEA", faceFeature);
        // The integer percentage becomes a fraction, e.g. 85 gives "0.85"; all values are strings.
        map.put("THRESHOLD", String.valueOf(threshold / 100.));
        map.put("TOP_N", String.valueOf(Constants.FACE_RECOGNITION_TOP_N));
        // userData is serialised to its own JSON string, so the receiver gets a JSON string nested
        // inside the outer JSON object.
        map.put("USER_DATA", JSON.toJSONString(userData));
        return JSON.toJSONString(map);
    }

    /**
     * 生成以图搜图key
     *
     * @param requestType
     * @param fieId
     * @param bizType
     * @param taskType
     * @param gateWayId
     * @return
     */
    public static String makeFaceRecognitionKey(String requestType,
                                                String fieId,
                                                String bizType,
                                                String taskType,
                                                String gateWayId) {
        // toFaceRecognitionKey reads these exact key names back, so renaming one here breaks
        // parsing there.
        Map<String, String> map = new HashMap<String, String>();
        map.put("REQUEST_TYPE", requestType);
        map.put("FIE_ID", fieId);

        Map<String, String> serverId = new HashMap<String, String>();
        serverId.put("BIZ_TYPE", bizType);
        serverId.put("TASK_TYPE", taskType);
        serverId.put("GW_ID", gateWayId);

        // SERVER_ID is stored as a JSON string rather than a nested object; toFaceRecognitionKey
        // depends on this by casting it to String and parsing it a second time.
        map.put("SERVER_ID", JSON.toJSONString(serverId));
        return JSON.toJSONString(map);
    }

    /**
     * 以图检索key转对象
     *
     * @param jsonStr
     * @return
     */
    public static FaceRecognitionKey toFaceRecognitionKey(String jsonStr) {
        try {
            Map<String, Object> mapKey = JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
            });

            // The casts assume string values; only JSONException is caught, so a non-string value
            // here throws ClassCastException to the caller.
            String requestType = (String) mapKey.get("REQUEST_TYPE");
            String serverId = (String) mapKey.get("SERVER_ID");
            String fieId = (String) mapKey.get("FIE_ID");

            // Without SERVER_ID there are no biz type, task type or gateway id, so the key is
            // treated as unusable and null is returned instead of a partly filled object.
            if (StringUtil.isEmpty(serverId)) {
                return null;
            }

            Map<String, String> mapServerId = JSON.parseObject(serverId, new TypeReference<Map<String, String>>() {
            });
            String bizType = mapServerId.get("BIZ_TYPE");
            String taskType = mapServerId.get("TASK_TYPE");
            String gwId = mapServerId.get("GW_ID");

            return new FaceRecognitionKey(requestType, fieId, bizType, taskType, gwId);

        } catch (JSONException e) {
            SurveilTaskLogger.log.error(new StringBuilder(
                    "SurveilTaskUtil[toFaceRecognitionKey]the json string[").append(jsonStr)
                                                                            .append("] deserialze to object error.")
                                                                            .append(" , error : ")
                                                                            .append(e.getMessage())
                                                                            .toString(),
                                        e);
            // Callers must handle null both for malformed JSON and for a missing SERVER_ID.
            return null;
        }
    }

    /**
     * 人脸告警外发转换告警对象方法
     *
     * @param surveilAlarm
     * @return 人脸告警外发数据
     */
    public static Map<String, Object> transFaceAlarm(SurveilAlarm surveilAlarm) {
        Map<String, Object> map = new HashMap<String, Object>();
        // INFO_ID and the ALARM_ID prefix each come from a separate getUUID call.
        map.put("INFO_ID", EAP.keyTool.getUUID());
        // ALARM_ID is "<uuid>_<objectId>".
        map.put("ALARM_ID",
                new StringBuilder(String.valueOf(EAP.keyTool.getUUID())).append("_")
                                                                        .append(surveilAlarm.getObjectId())
                                                                        .toString());
        map.put("ALARM_TIME", surveilAlarm.getAlarmTime());
        // Optional text fields are passed through nvl with "" so the outbound map holds empty
        // strings rather than nulls.
        map.put("CAPTURE_TIME", StringUtil.nvl(surveilAlarm.getCaptureTime(), ""));
        map.put("SCORE", String.valueOf(surveilAlarm.getScore()));
        map.put("FACE_ID", String.valueOf(surveilAlarm.getObjectId()));
        map.put("SDBID", StringUtil.nvl(surveilAlarm.getDbId(), ""));
        map.put("DEVICE_ID", surveilAlarm.getDeviceId());
        map.put("ALARM_IMG", StringUtil.nvl(surveilAlarm.getAlarmImg(), ""));
        map.put("FRAME_IMG", StringUtil.nvl(surveilAlarm.getFrameImg(), ""));
        map.put("DATA_SRC", Constants.DATA_SRC);
        map.put("MANUFACTURER", Constants.MANUFACTURER_PCI);
        map.put("TEMPLET_IMG", StringUtil.nvl(surveilAlarm.getObjectPicture(), ""));
        // PERSON_ID and FACE_ID both carry the object id.
        map.put("PERSON_ID", String.valueOf(surveilAlarm.getObjectId()));
        map.put("SCENE_ID", StringUtil.nvl(surveilAlarm.getSceneId(), ""));
        map.put("ORG_CODE", StringUtil.nvl(surveilAlarm.getOrgCode(), ""));
        map.put("ORIGINAL_DEVICE_ID", StringUtil.nvl(surveilAlarm.getOriginalDeviceId(), ""));
        map.put("SDBNAME", StringUtil.nvl(surveilAlarm.getDbName(), ""));

        Map<String, Object> mapExtInfo = null;
        String extInfo = surveilAlarm.getObjectExtendInfo();
        // The extend info is merged last, so any key it shares with the fields above (for example
        // DEVICE_ID) overwrites them.
        if (!StringUtil.isEmpty(extInfo)) {
            try {
                mapExtInfo = JSON.parseObject(extInfo, new TypeReference<Map<String, Object>>() {
                });
                // A parse failure is swallowed and the map is returned without the extend-info
                // keys.
                map.putAll(mapExtInfo);
            } catch (Exception e) {
                //ignore
            }
            return map;
        } else {
            SurveilTaskLogger.log.warn(new StringBuilder("SurveilTaskUtil[faceAlarmTrans]").append(String.format(
                    "The library was not found this face information,faceId:%s,sdbid:%s",
                    map.get("FACE_ID"),
                    map.get("SDBID"))).toString());
            // An alarm without extend info yields null, so callers must check before sending.
            return null;
        }
    }

    /**
     * 人脸聚类告警数据转换
     *
     * @param surveilAlarm
     * @return 人脸聚类告警数据
     */
    public static Map<String, Object> transFaceClustering(SurveilAlarm surveilAlarm) {
        // Unlike transFaceAlarm, this never returns null and ignores the object's extend info
        // entirely.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("INFO_ID", EAP.keyTool.getUUID());
        map.put("LOCATION_ID", "");
        map.put("CAPTURE_TIME", StringUtil.nvl(surveilAlarm.getCaptureTime(), ""));
        map.put("SCORE", String.valueOf(surveilAlarm.getScore()));
        map.put("FACE_ID", String.valueOf(surveilAlarm.getObjectId()));
        map.put("SDBID", StringUtil.nvl(surveilAlarm.getDbId(), ""));
        map.put("DEVICE_ID", surveilAlarm.getDeviceId());
        map.put("FACE_IMG", StringUtil.nvl(surveilAlarm.getAlarmImg(), ""));
        map.put("FRAME_IMG", StringUtil.nvl(surveilAlarm.getFrameImg(), ""));
        map.put("DATA_SRC", Constants.DATA_SRC);
        map.put("MANUFACTURER", Constants.MANUFACTURER_PCI);
        map.put("TEMPLET_IMG", StringUtil.nvl(surveilAlarm.getObjectPicture(), ""));
        map.put("PERSON_ID", String.valueOf(surveilAlarm.getObjectId()));
        map.put("SCENE_ID", StringUtil.nvl(surveilAlarm.getSceneId(), ""));
        map.put("ORG_CODE", StringUtil.nvl(surveilAlarm.getOrgCode(), ""));
        map.put("ORIGINAL_DEVICE_ID", StringUtil.nvl(surveilAlarm.getOriginalDeviceId(), ""));
        // ENTER_TIME and LEAVE_TIME are both the single capture time, so each clustering record
        // spans one instant.
        map.put("ENTER_TIME", StringUtil.nvl(surveilAlarm.getCaptureTime(), ""));
        map.put("LEAVE_TIME", StringUtil.nvl(surveilAlarm.getCaptureTime(), ""));
        // LOCATION_ID and TRACK_ID are always empty strings.
        map.put("TRACK_ID", "");
        return map;
    }

    /**
     * 车辆告警外发转换告警对象方法
     *
     * @param surveilAlarm
     * @return
     */
    public static Map<String, Object> transVehicleAlarm(SurveilAlarm surveilAlarm) {
        Map<String, Object> map = new HashMap<String, Object>();
        // User data goes in first, so every fixed field put below overrides a same-named user-data
        // key, and the extend info merged later overrides both.
        map.putAll(surveilAlarm.getUserData());
        map.put("INFO_ID", EAP.keyTool.getUUID());
        map.put("ALARM_ID",
                new StringBuilder(String.valueOf(EAP.keyTool.getUUID())).append("_")
                                                                        .append(surveilAlarm.getObjectId())
                                                                        .toString());
        map.put("ALARM_TIME", surveilAlarm.getAlarmTime());
        map.put("CAPTURE_TIME", StringUtil.nvl(surveilAlarm.getCaptureTime(), ""));
        map.put("DEVICE_ID", surveilAlarm.getDeviceId());
        map.put("ALARM_IMG", StringUtil.nvl(surveilAlarm.getAlarmImg(), ""));
        map.put("FRAME_IMG", StringUtil.nvl(surveilAlarm.getFrameImg(), ""));
        map.put("DATA_SRC", Constants.DATA_SRC);
        map.put("MANUFACTURER", Constants.MANUFACTURER_PCI);
        map.put("TEMPLET_IMG", StringUtil.nvl(surveilAlarm.getObjectPicture(), ""));
        map.put("SCENE_ID", StringUtil.nvl(surveilAlarm.getSceneId(), ""));
        map.put("ORG_CODE", StringUtil.nvl(surveilAlarm.getOrgCode(), ""));
        map.put("ORIGINAL_DEVICE_ID", StringUtil.nvl(surveilAlarm.getOriginalDeviceId(), ""));

        Map<String, Object> mapExtInfo = null;
        String extInfo = surveilAlarm.getObjectExtendInfo();
        if (!StringUtil.isEmpty(extInfo)) {
            // Here a malformed extend-info string is not caught: the JSON exception reaches the
            // caller instead of being ignored as in transFaceAlarm.
            mapExtInfo = JSON.parseObject(extInfo, new TypeReference<Map<String, Object>>() {
            });
            map.putAll(mapExtInfo);
            return map;
        } else {
            // Alarms built by toSurveilAlarm always carry serialised extend info, so this branch
            // is hit only for alarms created elsewhere.
            SurveilTaskLogger.log.warn(new StringBuilder("SurveilTaskUtil[faceAlarmTrans]").append(String.format(
                    "The library was not found this face information,faceId:%s,sdbid:%s",
                    surveilAlarm.getObjectId(),
                    surveilAlarm.getDbId())).toString());
            return null;
        }
    }

    /**
     * 以图搜图结果校验
     * @param recognitionResult
     * @return
     */
    public static boolean checkRecognitionResult(Map<String, Object> recognitionResult) {
        JSONArray resultInfo = (JSONArray) recognitionResult.get("RESULT_INFO");
        // STATUS_CODE must be present and an Integer; a missing value makes the unboxing cast
        // throw NullPointerException.
        int code = (int) recognitionResult.get("STATUS_CODE");
        // Success needs both the success status and at least one result entry; a success code with
        // an empty or absent RESULT_INFO still counts as failure.
        if (Constants.SUCCESS_CODE == code && resultInfo != null && resultInfo.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 组装vplus告警消息header
     * @return
     */
    public static Map<String, Object> makeVPlusMessageHeader(String dataType) {
        Map<String, Object> header = new HashMap<String, Object>();
        // The gateway id comes from the service registered under "surveiltask/analyzer" in
        // ServiceRepository.
        header.put("GW_ID", ServiceRepository.getInstance().get("surveiltask/analyzer").getId());
        header.put("DATA_TYPE", dataType);
        header.put("IS_NEED_SYNC", Constants.NEED_SYNC);
        return header;
    }

    /**
     * 对象字段转map，有JSONField注解时用注解名作key
     */
    public static Map<String, Object> objectToMap(Object obj, boolean onlyAnnotation) throws Exception {
        if (obj == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();

        // getDeclaredFields covers only the object's own class, so inherited fields are left out
        // while static fields are included.
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            // Needed to read private fields; the loop reads the values directly instead of calling
            // getters.
            field.setAccessible(true);
            String key = field.getName();
            JSONField[] jsonFields = field.getAnnotationsByType(JSONField.class);
            if (jsonFields.length > 0) {
                key = jsonFields[0].name();
            } else if (onlyAnnotation) {
                continue;
            }
            map.put(key, field.get(obj));
        }
        return map;
    }

    /**
     * Builds an alarm from an analysis message, the task it matched and the matched library
     * object; the alarm time is the current local time, not the capture time.
     */
    public static SurveilAlarm toSurveilAlarm(AnalyzeMessage analyzeMessage,
                                              SurveilTask task,
                                              SurveilObject surveilObject) {
        SurveilAlarm surveilAlarm = new SurveilAlarm(analyzeMessage.getSurveilTaskType());

        surveilAlarm.setAlarmId(EAP.keyTool.getUUID());
        // No similarity score is computed here, so every alarm built this way reports "100".
        surveilAlarm.setScore("100");//相似度默认100
        surveilAlarm.setDeviceId(analyzeMessage.getDeviceId());
        surveilAlarm.setAlarmImg(analyzeMessage.getAlarmImg());
        surveilAlarm.setFrameImg(analyzeMessage.getFrameImg());
        surveilAlarm.setOrgCode(analyzeMessage.getOrgCode());
        surveilAlarm.setSceneId(analyzeMessage.getSceneId());
        surveilAlarm.setOriginalDeviceId(analyzeMessage.getOriginalDeviceId());
        surveilAlarm.setAlarmTime(
                DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        surveilAlarm.setCaptureTime(analyzeMessage.getCaptureTime());
        surveilAlarm.setDbId(surveilObject.getLibId());
        surveilAlarm.setDbName(surveilObject.getLibName());
        surveilAlarm.setTaskId(task.getId());
        surveilAlarm.setTaskType(String.valueOf(task.getType()));
        surveilAlarm.setTaskName(task.getName());
        surveilAlarm.setObjectId(String.valueOf(surveilObject.getObjId()));
        surveilAlarm.setObjectFeature(surveilObject.getObjFeature());

        Map<String, Object> map = new HashMap<String, Object>();
        // Message fields go in first; the object's extend-info keys are merged after them and
        // overwrite any same-named message field.
        map.putAll(analyzeMessage.getAnalyzeMessage());
        String info = StringUtil.trim(surveilObject.getObjExtendInfo());
        // The info is trimmed before the check, so whitespace-only extend info counts as absent
        // and is not parsed.
        if (!StringUtil.isNull(info)) {
            Map<String, Object> extendMap = JSON.parseObject(info, new TypeReference<Map<String, Object>>() {
            });
            map.putAll(extendMap);
        }

        surveilAlarm.setUserData(map);
        // userData and objectExtendInfo hold the same merged content, once as a map and once as
        // JSON; transVehicleAlarm later merges both, so these keys reach its output.
        surveilAlarm.setObjectExtendInfo(JSON.toJSONString(map));
        surveilAlarm.setObjectPicture(surveilObject.getObjPicture());
        return surveilAlarm;
    }

    /**
     * Records the whole seconds elapsed since startTime, which is parsed with the given format.
     */
    public static void setMetricDelayTime(GatewayCounter counter, String startTime, String dateTimeFormat) {
        // Integer division truncates, e.g. a start 7,500 ms ago gives 7; a start time in the
        // future gives a negative delay.
        counter.setDelayTime((new Date().getTime() - DateUtil.toDate(startTime, dateTimeFormat)
                                                             .getTime()) / 1000L);
    }
    
    
    /**
     * 判断WKT点是否在WKT多边形内，解析失败返回false
     */
    public static boolean checkPointInPolygon(String wktPoint,String wktPoly) {
    	// A reader is built for each call on the shared factory.
    	WKTReader reader = new WKTReader(geometryFactory);
    	try {
    		Geometry point = reader.read(wktPoint);
    		Geometry poly = reader.read(wktPoly);
    		// JTS contains excludes the boundary, so a point lying exactly on a polygon edge
    		// yields false.
    		return poly.contains(point);
    	} catch (ParseException e) {
    		// Unparseable WKT in either argument is reported as "not inside", indistinguishable
    		// from a point that lies outside.
    		return false;
    	}
    	
    }

    /**
     * 将GPS 转化为 WKT点
     * @param longitude
     * @param latitude
     * @return
     */
    public static String gpsToWKTPoint(String longitude,String latitude) {
    	// WKT point order is x then y, so longitude must come first, e.g. ("113.3", "23.1") gives
    	// "POINT (113.3 23.1)"; inputs are not validated, and non-numeric text makes
    	// checkPointInPolygon return false.
    	return new StringBuilder("POINT (").append(longitude)
    		  	   .append(" ").append(latitude)
    		  	   .append(")").toString();
    }
    
    
    
}
