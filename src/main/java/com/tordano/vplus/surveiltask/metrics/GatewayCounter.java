/*
 * Exposes nine named long counters of a gateway counter group (total, success, fail and filter,
 * each with a delta twin, plus a delay time) through MBean getters and matching increase and batch
 * methods. Each method only maps its counter key onto the base group's get, increase, addAndGet or
 * set, so storage and reporting live in the base class. getStartTime, getStopTime and getType from
 * the MBean interface are not declared here, so this concrete class must inherit them. The
 * constructors chain down to the four-argument one, which registers the keys with the base group.
 */
package com.tordano.vplus.surveiltask.metrics;

import com.suntek.vplus.instrument.MonitoredCounterGroup;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 
 * 【网关监控计数器】
 *   
 * 位置:GatewayCounter.java
 */
public class GatewayCounter extends MonitoredCounterGroup implements GatewayCounterMBean{
	private static final String COUNTER_GATEWAY_TOTAL = "gateway.total.count";
	private static final String COUNTER_GATEWAY_TOTAL_DELTA = "gateway.total_delta.count";
	private static final String COUNTER_GATEWAY_SUCCESS = "gateway.success.count";
	private static final String COUNTER_GATEWAY_SUCCESS_DELTA = "gateway.success_delta.count";
	private static final String COUNTER_GATEWAY_FAIL = "gateway.fail.count";
	private static final String COUNTER_GATEWAY_FAIL_DELTA = "gateway.fail_delta.count";
	private static final String COUNTER_GATEWAY_FILTER = "gateway.filter.count";
	private static final String COUNTER_GATEWAY_FILTER_DELTA = "gateway.filter_delta.count";
	private static final String COUNTER_GATEWAY_DELAY_TIME = "gateway.delay_time.count";//延时时间

	/**
	 * Keys handed to the base group at construction; every accessor below reads or writes exactly
	 * one of them.
	 */
	private static final String[] ATTRIBUTES = new String[]{COUNTER_GATEWAY_TOTAL, COUNTER_GATEWAY_TOTAL_DELTA, 
		COUNTER_GATEWAY_SUCCESS,COUNTER_GATEWAY_SUCCESS_DELTA, 
		COUNTER_GATEWAY_FAIL,COUNTER_GATEWAY_FAIL_DELTA,
		COUNTER_GATEWAY_FILTER,COUNTER_GATEWAY_FILTER_DELTA,
		COUNTER_GATEWAY_DELAY_TIME};
	
	public GatewayCounter(String name) {
		// Defaults are a file name built from the counter name and an interval of 3, so a counter
		// named alarm gets the file name monitor_alarm.txt.
		this(name, new StringBuilder().append("monitor_").append(name).append(".txt").toString(), 3);
	}

	public GatewayCounter(String name, String fileName, int interval) {
		// Passes no extra keys, so only the nine built-in ones are registered.
		this(name, fileName, interval, new String[0]);
	}

	public GatewayCounter(String name, String fileName, int interval, String[] attributes) {
		// The caller's extra keys come first, then the built-in ones; addAll builds a new array,
		// so {"x"} becomes x followed by the nine gateway keys.
		super(MonitoredCounterGroup.Type.GATEWAY, name, fileName, interval, ArrayUtils
				.addAll(attributes, ATTRIBUTES));
	}
	
	@Override
	public long getTotalCount() {
		return get(COUNTER_GATEWAY_TOTAL);
	}
	
	/**
	 * Adds one to the total and returns whatever the base increase gives back for that key.
	 */
	public long increaseTotalCount() {
		return increase(COUNTER_GATEWAY_TOTAL);
	}
	
	/**
	 * Adds batchCount in one call rather than calling increase that many times; a batch of 50
	 * raises the total by 50.
	 */
	public long batchIncreaseTotalCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_TOTAL, batchCount);
	}
	
	@Override
	public long getTotalDeltaCount() {
		return get(COUNTER_GATEWAY_TOTAL_DELTA);
	}
	
	public long increaseTotalDeltaCount() {
		// The delta counter is a separate key from the total, so it has to be raised on its own
		// call.
		return increase(COUNTER_GATEWAY_TOTAL_DELTA);
	}
	
	public long batchIncreaseTotalDeltaCount(long batchCount ) {
		return addAndGet(COUNTER_GATEWAY_TOTAL_DELTA, batchCount );
	}
	
	@Override
	public long getSuccessCount() {
		return get(COUNTER_GATEWAY_SUCCESS);
	}

	/**
	 * Success, fail and filter counters below follow the same get, increase and batch pattern as
	 * the total.
	 */
	public long increaseSuccessCount() {
		return increase(COUNTER_GATEWAY_SUCCESS);
	}
	
	public long batchIncreaseSuccessCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_SUCCESS,batchCount);
	}
	
	@Override
	public long getSuccessDeltaCount() {
		return get(COUNTER_GATEWAY_SUCCESS_DELTA);
	}
	
	public long increaseSuccessDeltaCount() {
		return increase(COUNTER_GATEWAY_SUCCESS_DELTA);
	}
	
	public long batchIncreaseSuccessDeltaCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_SUCCESS_DELTA,batchCount);
	}
	
	@Override
	public long getFailCount() {
		return get(COUNTER_GATEWAY_FAIL);
	}
	
	public long increaseFailCount() {
		return increase(COUNTER_GATEWAY_FAIL);
	}
	
	public long batchIncreaseFailCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_FAIL,batchCount);
	}
	
	@Override
	public long getFailDeltaCount() {
		return get(COUNTER_GATEWAY_FAIL_DELTA);
	}
	
	public long increaseFailDeltaCount() {
		return increase(COUNTER_GATEWAY_FAIL_DELTA);
	}
	
	public long batchIncreaseFailDeltaCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_FAIL_DELTA,batchCount);
	}
	
	@Override
	public long getFilterCount() {
		return get(COUNTER_GATEWAY_FILTER);
	}
	
	public long increaseFilterCount() {
		return increase(COUNTER_GATEWAY_FILTER);
	}
	
	public long batchIncreaseFilterCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_FILTER,batchCount);
	}
	
	@Override
	public long getFilterDeltaCount() {
		return get(COUNTER_GATEWAY_FILTER_DELTA);
	}
	
	public long increaseFilterDeltaCount() {
		return increase(COUNTER_GATEWAY_FILTER_DELTA);
	}
	
	public long batchIncreaseFilterDeltaCount(long batchCount) {
		return addAndGet(COUNTER_GATEWAY_FILTER_DELTA, batchCount);
	}
	
	/**
	 * Returns the last value stored by setDelayTime; no method here adds to it.
	 */
	@Override
	public long getDelayTime() {
		return get(COUNTER_GATEWAY_DELAY_TIME);
	}
	
	/**
	 * Overwrites rather than adds: each call replaces the previous delay value.
	 */
	public void setDelayTime(long time) {
		set(COUNTER_GATEWAY_DELAY_TIME, time);
	}
}
