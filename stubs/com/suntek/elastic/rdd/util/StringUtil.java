/* Stand-in for the host framework: a map as text for the log. */
package com.suntek.elastic.rdd.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class StringUtil {
	public static String toString(Map<String, Object> map) {
		return JSON.toJSONString(map);
	}
}
