/* Stand-in for the host framework: the handler a Kafka consumer hands each message to. */
package com.suntek.eap.kafka;

import kafka.message.MessageAndMetadata;

public interface MessageHandler {
	void handle(MessageAndMetadata<byte[], byte[]> data) throws Exception;
}
