package com.tordano.vplus.surveiltask;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.suntek.eap.EAP;
import com.suntek.gwf.Launcher;
import com.suntek.gwf.service.jdbc.EAPDataSource;
import com.suntek.vplus.core.event.EventBuilder;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import kafka.message.MessageAndMetadata;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the plug-in through the launcher, on the test settings, and reads what it sends and logs.
 */
public class Host {
	static final List<String> log = new CopyOnWriteArrayList<>();
	public static JdbcTemplate db;

	/** Fills the database from the shipped schema and tasks.sql, then starts as the launcher does. */
	public static void start() throws Exception {
		db = new JdbcTemplate(new EAPDataSource("videoweb"));
		db.execute("RUNSCRIPT FROM 'classpath:videoweb.sql'");
		db.execute("RUNSCRIPT FROM 'classpath:tasks.sql'");
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				log.add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		});
		Launcher.start();
	}

	/** The messages sent to a topic from now on. */
	public static BlockingQueue<MessageAndMetadata<byte[], byte[]>> messages(String topic) {
		BlockingQueue<MessageAndMetadata<byte[], byte[]>> queue = new LinkedBlockingQueue<>();
		EAP.kafka.createConsumer(topic, "test", 1, queue::add);
		return queue;
	}

	/** The event records sent to a topic from now on. */
	public static BlockingQueue<Map<String, Object>> records(String topic) {
		BlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<>();
		EAP.kafka.createConsumer(topic, "test", 1,
				data -> queue.addAll(EventBuilder.fromJSON(data.message()).getVPlusEventBody()));
		return queue;
	}

	public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T item = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing came", item);
		return item;
	}

	/** That nothing comes within 2 s. */
	public static <T> void assertNone(BlockingQueue<T> queue) throws InterruptedException {
		assertNull(queue.poll(2, TimeUnit.SECONDS));
	}

	public static void send(String topic, String key, String value) throws Exception {
		EAP.kafka.sendMessage(topic, key == null ? null : key.getBytes(StandardCharsets.UTF_8),
				value.getBytes(StandardCharsets.UTF_8));
	}

	/** One event whose body holds the given JSON records. */
	public static String event(String... records) {
		return "{'header':{},'body':[" + String.join(",", records) + "]}";
	}

	/** Whether a log line holding the text comes within 10 s. */
	public static boolean logged(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (log.stream().anyMatch(line -> line.contains(text))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static long counter(String name, String attribute) throws Exception {
		return (Long) ManagementFactory.getPlatformMBeanServer()
				.getAttribute(new ObjectName("com.suntek.vplus.instrument:type=GATEWAY,name=" + name), attribute);
	}
}
