/*
 * Holds the request type, file id and a SERVER_ID map for a recognition request, with fastjson
 * names on the serialized fields. The constructor puts biz type, task type and gateway id into
 * that map under fixed keys, and getGwId, getBizType and getTaskType read them back from it.
 */
package com.tordano.vplus.surveiltask.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * description: recognition中map的key
 */
public class FaceRecognitionKey {
	@JSONField(name = "REQUEST_TYPE")
	String requestType;
	@JSONField(name = "SERVER_ID")
	Map<String, String> serverId;
	@JSONField(name = "FIE_ID")
	String fieId;

	static final String KEY_BIZ_TYPE = "BIZ_TYPE";
	static final String KEY_TASK_TYPE = "TASK_TYPE";
	static final String KEY_GW_ID = "GW_ID";

	public FaceRecognitionKey(String requestType, String fieId, String bizType, String taskType, String gwId) {
		this.requestType = requestType;
		this.fieId = fieId;
		this.serverId = new HashMap<String, String>();
		this.serverId.put(KEY_BIZ_TYPE, bizType);
		this.serverId.put(KEY_TASK_TYPE, taskType);
		this.serverId.put(KEY_GW_ID, gwId);
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public Map<String, String> getServerId() {
		return serverId;
	}
	/**
	 * Replacing the map changes what the three key getters below return. A map lacking one of the
	 * fixed keys makes that getter return null.
	 */
	public void setServerId(Map<String, String> serverId) {
		this.serverId = serverId;
	}
	public String getFieId() {
		return fieId;
	}
	public void setFieId(String fieId) {
		this.fieId = fieId;
	}
	
	public String getGwId() {
		return this.serverId.get(KEY_GW_ID);
	}
	
	public String getBizType() {
		return this.serverId.get(KEY_BIZ_TYPE);
	}
	
	public String getTaskType() {
		return this.serverId.get(KEY_TASK_TYPE);
	}
	
	
}
