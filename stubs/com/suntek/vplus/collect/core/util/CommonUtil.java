/* Stand-in for the host framework: a map as text for the log. */
package com.suntek.vplus.collect.core.util;

import java.util.Map;

public class CommonUtil {
	public static String generLogByMap(Map<String, Object> map) {
		return String.valueOf(map);
	}
}
