/*
 * Alarm record carrying task, library, object, device, image and time details, with fastjson names
 * on each field that goes out under an upper-case JSON key. The task type enum is fixed at
 * construction, while every other field, including the textual task type, is filled through
 * setters. toString prints only the library, object and device ids, and leaves out times, scores
 * and images.
 */
package com.tordano.vplus.surveiltask.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

public class SurveilAlarm {
	/**
	 * Has no setter and no JSON name; it is set once by the public constructor. It is independent
	 * of the taskType string field, and nothing here keeps the two in step.
	 */
	SurveilTaskType surveilTaskType;
	/**
	 * No JSON name is given. setUserData stores the caller's map reference, so later changes to
	 * that map show through getUserData.
	 */
	Map<String, Object> userData;		// 用户数据
	@JSONField(name = "ALARM_ID")
	String alarmId;		// 告警ID
	@JSONField(name = "ALARM_TIME")
	String alarmTime;		// 告警时间
	/**
	 * Kept as text, so any numeric formatting of the comparison score is decided by whoever calls
	 * setScore.
	 */
	@JSONField(name = "SCORE")
	String score;		// 比对得分
	@JSONField(name = "TASK_ID")
	String taskId;		// 布控任务ID
	@JSONField(name = "TASK_TYPE")
	String taskType;	// 布控任务类型
	@JSONField(name = "TASK_NAME")
	String taskName;	// 布控任务名字
	@JSONField(name = "DB_ID")
	String dbId;	// 布控库ID
	@JSONField(name = "DB_NAME")
	String dbName;	// 布控库名字
	@JSONField(name = "DEVICE_ID")
	String deviceId;	// 设备ID
	@JSONField(name = "ALARM_IMG")
	String alarmImg;	// 告警图片
	@JSONField(name = "FRAME_IMG")
	String frameImg;	// 原始图片
	@JSONField(name = "OBJECT_ID")
	String objectId;	// 布控对象ID
	@JSONField(name = "OBJECT_FEATURE")
	String objectFeature;// 布控对象特征
	@JSONField(name = "OBJECT_PICTURE")
	String objectPicture;// 布控对象图片
	@JSONField(name = "OBJECT_EXTEND_INFO")
	String objectExtendInfo;// 布控对象扩展信息
	@JSONField(name = "SCENE_ID")
	String sceneId;			// 场景ID
	@JSONField(name = "ORIGINAL_DEVICE_ID")
	String originalDeviceId;	// 原始设备ID
	@JSONField(name = "ORG_CODE")
	String orgCode;		// 组织代码
	@JSONField(name = "CAPTURE_TIME")
	String captureTime;		// 捕获时间

	public String getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}
	public String getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getDbId() {
		return dbId;
	}
	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getAlarmImg() {
		return alarmImg;
	}
	public void setAlarmImg(String alarmImg) {
		this.alarmImg = alarmImg;
	}
	public String getFrameImg() {
		return frameImg;
	}
	public void setFrameImg(String frameImg) {
		this.frameImg = frameImg;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getObjectFeature() {
		return objectFeature;
	}
	public void setObjectFeature(String objectFeature) {
		this.objectFeature = objectFeature;
	}
	public String getObjectPicture() {
		return objectPicture;
	}
	public void setObjectPicture(String objectPicture) {
		this.objectPicture = objectPicture;
	}	
	public String getObjectExtendInfo() {
		return objectExtendInfo;
	}
	public void setObjectExtendInfo(String objectExtendInfo) {
		this.objectExtendInfo = objectExtendInfo;
	}
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public String getOriginalDeviceId() {
		return originalDeviceId;
	}
	public void setOriginalDeviceId(String originalDeviceId) {
		this.originalDeviceId = originalDeviceId;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public String getCaptureTime() {
		return captureTime;
	}
	public void setCaptureTime(String captureTime) {
		this.captureTime = captureTime;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public SurveilTaskType getSurveilTaskType() {
		return surveilTaskType;
	}

	/**
	 * Only dbId, objectId and deviceId are printed, each as "null" when unset, for example
	 * dbId:null,objId:7,devId:null.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("dbId:").append(getDbId()).append(",objId:").append(getObjectId()).append(",devId:").append(getDeviceId());
		return sb.toString();
	}
	
	/**
	 * Private, so code outside this class cannot create an alarm without a task type.
	 */
	private SurveilAlarm(){}
	
	/**
	 * Only the enum field is set here; all string fields and userData start null.
	 */
	public SurveilAlarm(SurveilTaskType surveilTaskType){
		this.surveilTaskType = surveilTaskType;
	}
	
	public Map<String, Object> getUserData() {
		return userData;
	}
	public void setUserData(Map<String, Object> userData) {
		this.userData = userData;
	}
	
	
}
