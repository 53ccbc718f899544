/*
 * Read-only management view of a counter group: nine counter getters plus start time, stop time
 * and type. GatewayCounter defines the nine getters and inherits the last three.
 */
package com.tordano.vplus.surveiltask.metrics;

/**
 * 
 * 【监控计数器】
 * 
 */
public interface GatewayCounterMBean {
	
	public long getTotalCount();
	
	public long getTotalDeltaCount();
	
	public long getSuccessCount();
	
	public long getSuccessDeltaCount();
	
	public long getFailCount();
	
	public long getFailDeltaCount();
	
	public long getFilterCount();
	
	public long getFilterDeltaCount();
	
	public long getDelayTime();
	
	public long getStartTime();

	public long getStopTime();

	public String getType();
}
