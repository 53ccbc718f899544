/*
 * Stand-in for the host framework: sends records as one VPlusEvent through EAP.kafka to the topic
 * that the header's DATA_TYPE names. A null record is not sent, and no event goes out without one.
 */
package com.suntek.vplus.collect.core.load;

import com.alibaba.fastjson.JSON;
import com.suntek.eap.EAP;
import com.suntek.vplus.core.event.VPlusEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KafkaLoader {
	private final Map<String, Object> header;

	public KafkaLoader(Map<String, Object> header) {
		this.header = header;
	}

	public void setData(List<Map<String, Object>> records) throws Exception {
		List<Map<String, Object>> body = new ArrayList<>();
		for (Map<String, Object> record : records) {
			if (record != null) {
				body.add(record);
			}
		}
		if (body.isEmpty()) {
			return;
		}
		Map<String, Object> event = new LinkedHashMap<>();
		event.put(VPlusEvent.HEADER, header);
		event.put(VPlusEvent.BODY, body);
		EAP.kafka.sendMessage((String) header.get("DATA_TYPE"), null,
				JSON.toJSONString(event).getBytes(StandardCharsets.UTF_8));
	}
}
