/* Stand-in for the host framework: reads a VPlusEvent from its JSON bytes. */
package com.suntek.vplus.core.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventBuilder {
	/** Null when the bytes are not an event with a body of records. */
	public static VPlusEvent fromJSON(byte[] bytes) {
		try {
			JSONArray records = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8))
					.getJSONArray(VPlusEvent.BODY);
			if (records == null) {
				return null;
			}
			List<Map<String, Object>> body = new ArrayList<>();
			for (int i = 0; i < records.size(); i++) {
				body.add(records.getJSONObject(i));
			}
			return new VPlusEvent(body);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
