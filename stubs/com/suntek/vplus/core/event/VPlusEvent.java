/*
 * Stand-in for the host framework: an event, sent as the JSON object {"header":{...},"body":[...]}
 * whose body holds the event's records.
 */
package com.suntek.vplus.core.event;

import java.util.List;
import java.util.Map;

public class VPlusEvent {
	public static final String HEADER = "header";
	public static final String BODY = "body";

	private final List<Map<String, Object>> body;

	public VPlusEvent(List<Map<String, Object>> body) {
		this.body = body;
	}

	public List<Map<String, Object>> getVPlusEventBody() {
		return body;
	}
}
