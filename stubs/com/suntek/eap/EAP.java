/* Stand-in for the host framework: its process-wide Kafka, ZooKeeper and id services, in memory. */
package com.suntek.eap;

import com.suntek.eap.kafka.KafkaClient;
import com.suntek.eap.zookeeper.ZkClient;

import java.util.UUID;

public class EAP {
	public static final KafkaClient kafka = new KafkaClient();
	public static final ZkClient zkClient = new ZkClient();
	public static final KeyTool keyTool = new KeyTool();

	public static class KeyTool {
		public String getUUID() {
			return UUID.randomUUID().toString().replace("-", "");
		}
	}
}
