/* Stand-in for the host framework: retries a Kafka consumer that could not be created. */
package com.suntek.vplus.store.core.util;

import com.suntek.eap.EAP;
import com.suntek.eap.kafka.MessageHandler;
import com.suntek.gwf.runtime.AbstractService;

public class KafkaUtil {
	/** Tries createConsumer every interval, on a thread of its own, until it succeeds. */
	public static void restartConsumer(String topic, String group, int threads, long interval,
			AbstractService service, MessageHandler handler) {
		Thread retry = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(interval);
					EAP.kafka.createConsumer(topic, group, threads, handler);
					return;
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					service.getLog().error("restart consumer failed, topic:" + topic + ", group:" + group, e);
				}
			}
		}, "restart-consumer-" + topic);
		retry.setDaemon(true);
		retry.start();
	}
}
