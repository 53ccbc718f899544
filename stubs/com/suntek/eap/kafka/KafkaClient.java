/*
 * Stand-in for the host framework: an in-memory Kafka. Each consumer group on a topic takes every
 * message sent to that topic once, on one of the group's threads; a removed consumer takes no more.
 */
package com.suntek.eap.kafka;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import kafka.message.Message;
import kafka.message.MessageAndMetadata;
import kafka.serializer.DefaultDecoder;

import org.apache.kafka.common.record.TimestampType;
import org.apache.log4j.Logger;

public class KafkaClient {
	static final Logger logger = Logger.getLogger(KafkaClient.class);
	static final DefaultDecoder decoder = new DefaultDecoder(null);

	private record Consumer(ExecutorService pool, MessageHandler handler) {
	}

	private final Map<String, Map<String, Consumer>> consumers = new ConcurrentHashMap<>();
	private final Map<String, AtomicLong> offsets = new ConcurrentHashMap<>();

	public void createConsumer(String topic, String group, int threads, MessageHandler handler) {
		consumers.computeIfAbsent(topic, t -> new ConcurrentHashMap<>()).put(group,
				new Consumer(Executors.newFixedThreadPool(threads), handler));
		logger.info("consumer created, topic:" + topic + ", group:" + group + ", threads:" + threads);
	}

	public void removeConsumer(String topic, String group) {
		Consumer consumer = consumers.getOrDefault(topic, Map.of()).remove(group);
		if (consumer != null) {
			consumer.pool.shutdown();
			logger.info("consumer removed, topic:" + topic + ", group:" + group);
		}
	}

	public void sendMessage(String topic, byte[] key, byte[] value) throws Exception {
		long offset = offsets.computeIfAbsent(topic, t -> new AtomicLong()).getAndIncrement();
		logger.info("send topic:" + topic + ", key:" + (key == null ? null : new String(key, "UTF-8")) + ", value:"
				+ new String(value, "UTF-8"));
		// Every message here is put in partition 0, and its offset comes from a single counter for
		// the whole topic. In Kafka, a topic can have several partitions, and each partition keeps
		// its own offsets.
		MessageAndMetadata<byte[], byte[]> data = new MessageAndMetadata<byte[], byte[]>(topic, 0,
				new Message(value, key, Message.NoTimestamp(), Message.CurrentMagicValue()), offset, decoder, decoder,
				Message.NoTimestamp(), TimestampType.CREATE_TIME);
		for (Consumer consumer : consumers.getOrDefault(topic, Map.of()).values()) {
			try {
				consumer.pool.execute(() -> {
					try {
						consumer.handler.handle(data);
					} catch (Exception e) {
						logger.error("topic:" + topic + ", offset:" + offset, e);
					}
				});
			} catch (RejectedExecutionException e) {
				// removed while this message was being sent
			}
		}
	}
}
