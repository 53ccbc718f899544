/* Stand-in for the host framework: a group of named counters, one long per attribute name. */
package com.suntek.vplus.instrument;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class MonitoredCounterGroup {
	public enum Type {
		GATEWAY
	}

	private final Type type;
	private final long startTime = System.currentTimeMillis();
	private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

	protected MonitoredCounterGroup(Type type, String name, String fileName, int interval, String[] attributes) {
		this.type = type;
		for (String attribute : attributes) {
			counters.put(attribute, new AtomicLong());
		}
	}

	public long get(String attribute) {
		return counters.get(attribute).get();
	}

	public long increase(String attribute) {
		return counters.get(attribute).incrementAndGet();
	}

	public long addAndGet(String attribute, long delta) {
		return counters.get(attribute).addAndGet(delta);
	}

	public void set(String attribute, long value) {
		counters.get(attribute).set(value);
	}

	public long getStartTime() {
		return startTime;
	}

	/** Counters run as long as the process does. */
	public long getStopTime() {
		return 0L;
	}

	public String getType() {
		return type.name();
	}
}
