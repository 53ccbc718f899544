/*
 * Mutable record of one surveillance target: its library, numeric object id, feature, picture and
 * extra info, plus a uuid. The copy constructor duplicates another instance field by field, and
 * toString prints a subset of the fields.
 */
package com.tordano.vplus.surveiltask.model;

/**
 * 布控对象
 */
public class SurveilObject {
	String uuid;		
	String libId;
	String libName;
	/**
	 * Primitive long, so a fresh instance reports 0 rather than null until setObjId is called.
	 */
	long objId;
	String objFeature;	//特征
	String objPicture;	//图片
	String objExtendInfo;	//extendInfo
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLibId() {
		return libId;
	}
	public void setLibId(String libId) {
		this.libId = libId;
	}
	public long getObjId() {
		return objId;
	}
	public void setObjId(long objId) {
		this.objId = objId;
	}
	public String getObjFeature() {
		return objFeature;
	}
	public void setObjFeature(String objFeature) {
		this.objFeature = objFeature;
	}
	public String getObjPicture() {
		return objPicture;
	}
	public void setObjPicture(String objPicture) {
		this.objPicture = objPicture;
	}
	public String getObjExtendInfo() {
		return objExtendInfo;
	}
	public void setObjExtendInfo(String objExtendInfo) {
		this.objExtendInfo = objExtendInfo;
	}
	public String getLibName() {
		return libName;
	}
	public void setLibName(String libName) {
		this.libName = libName;
	}
	
	public SurveilObject(){}
	
	/**
	 * Copies all seven fields through the setters. Strings are shared references, and since String
	 * is immutable the two objects cannot affect each other afterwards. A null argument throws
	 * NullPointerException on the first getter call.
	 */
	public SurveilObject(SurveilObject surveilObject){
		setLibId(surveilObject.getLibId());
		setLibName(surveilObject.getLibName());
		setObjExtendInfo(surveilObject.getObjExtendInfo());
		setObjFeature(surveilObject.getObjFeature());
		setObjId(surveilObject.getObjId());
		setObjPicture(surveilObject.getObjPicture());
		setUuid(surveilObject.getUuid());
	}
	
	/**
	 * uuid and objPicture are left out of the printed text.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("libId:").append(getLibId()).append(",libName:").append(getLibName())
		.append(",objId:").append(getObjId()).append(",objFeature:").append(getObjFeature())
		.append(",objExtendInfo:").append(getObjExtendInfo());
		return sb.toString();
	}
}
