/*
 * Stand-in for the host framework: one counter per name, registered with the platform MBean server
 * as com.suntek.vplus.instrument:type=GATEWAY,name=NAME.
 */
package com.suntek.vplus.instrument;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

public class CounterFactory {
	private static final Map<String, MonitoredCounterGroup> counters = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public static <T extends MonitoredCounterGroup> T getCounter(String name, Class<T> counterClass) {
		return (T) counters.computeIfAbsent(name, n -> {
			try {
				MonitoredCounterGroup counter = counterClass.getConstructor(String.class).newInstance(n);
				ManagementFactory.getPlatformMBeanServer().registerMBean(counter,
						new ObjectName("com.suntek.vplus.instrument:type=" + counter.getType() + ",name=" + n));
				return counter;
			} catch (Exception e) {
				throw new IllegalStateException("counter " + n, e);
			}
		});
	}
}
