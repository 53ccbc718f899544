/*
 * Holds one front-end device's attributes in package-private fields that only setters write. No
 * getters are declared, so code outside this package cannot read the values through this type.
 */
package com.tordano.vplus.surveiltask.model;

/**
 * 前端设备信息
 */
public class DeviceInfo {
	String deviceId;
	String deviceAddr;
	String deviceName;
	/**
	 * A device whose type is never set keeps the int default of 0, as unset coordinates keep 0.0.
	 */
	int deviceType;
	/**
	 * Stored as float, which keeps about seven significant digits, so a coordinate such as
	 * 113.1234567 comes back rounded.
	 */
	float latitude;
	float longitude;
	String orgCode;
	String originalDeviceId;
	String sceneId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public void setOriginalDeviceId(String originalDeviceId) {
		this.originalDeviceId = originalDeviceId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
}
