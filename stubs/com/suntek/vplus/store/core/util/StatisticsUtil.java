/* Stand-in for the host framework: a running total per type and service, written to the log. */
package com.suntek.vplus.store.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class StatisticsUtil {
	static final Logger logger = Logger.getLogger(StatisticsUtil.class);
	private static final Map<String, Long> totals = new ConcurrentHashMap<>();

	public static void statistics(String type, String serviceId, long count) {
		long total = totals.merge(type + "@" + serviceId, count, Long::sum);
		logger.info("statistics type:" + type + ", service:" + serviceId + ", total:" + total);
	}
}
