/*
 * Lists the surveillance task kinds, each with a numeric index, a display name, a source topic and
 * a data type string. getName(int) looks a kind up by index. The setters change these values at
 * run time on the shared enum constants.
 */
package com.tordano.vplus.surveiltask.model;

public enum SurveilTaskType {
	FaceAlarm(1, "FaceAlarm", "Q_RESP_MESSAGE","VPLUS_FACE_ALARM"), 
	FaceClustering(2, "FaceClustering", "Q_RESP_MESSAGE","VPLUS_FACE_CLUSTERING_INFO"), 
	VehicleAlarm(3, "VehicleAlarm","QUEUE_VPLUS_VEHICLE_DETECT_INFO","VPLUS_VEHICLE_ALARM_INFO"), 
	DoorAlarm(4, "DoorAlarm","QUEUE_VPLUS_AC_EVENT","VPLUS_SURVEILLANCE_ALARM_INFO"), 
	WIFIAlarm(5, "WIFIAlarm","QUEUE_VPLUS_WIFI_DETECT_INFO","VPLUS_SURVEILLANCE_ALARM_INFO"),
	GPSAlarm(6, "GPSAlarm","QUEUE_VPLUS_GPS_REPORT_INFO","VPLUS_SURVEILLANCE_ALARM_INFO");
	
	private int index;
	private String name;
	private String fromTopic;
	private String dataType;
	/**
	 * Leaves the topic and data type as empty strings rather than null.
	 */
	SurveilTaskType(int index, String name) {
		this.name = name;
		this.index = index;
		this.fromTopic = "";
		this.dataType = "";
	}

	/**
	 * Linear scan over all constants: getName(3) gives "VehicleAlarm", while an index no constant
	 * has, such as 0 or 7, gives null.
	 */
	public static String getName(int index) {
		for (SurveilTaskType c : SurveilTaskType.values()) {
			if (c.getIndex() == index) {
				return c.name;
			}
		}
		return null;
	}

	SurveilTaskType(int index, String name, String fromTopic,String dataType) {
		this.name = name;
		this.index = index;
		this.fromTopic = fromTopic;
		this.dataType = dataType;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Enum constants are single shared instances, so this changes the value for every user in the
	 * JVM. valueOf and the built-in name() still use the constant's declared name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFromTopic() {
		return fromTopic;
	}

	public void setFromTopic(String fromTopic) {
		this.fromTopic = fromTopic;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}	
	
}
