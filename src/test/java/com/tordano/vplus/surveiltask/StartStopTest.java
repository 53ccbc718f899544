/*
 * Starts the plug-in and stops it at once. It then checks the log for a consumer created and
 * removed on each input topic, and checks that no recognition response is taken afterwards.
 */
package com.tordano.vplus.surveiltask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.suntek.gwf.Launcher;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartStopTest {
	/**
	 * One input topic for each task type, including both face response topics.
	 */
	static final String[] TOPICS = { "Q_RESP_FIE", "Q_RESP_MESSAGE", "QUEUE_VPLUS_VEHICLE_DETECT_INFO",
			"QUEUE_VPLUS_AC_EVENT", "QUEUE_VPLUS_WIFI_DETECT_INFO", "QUEUE_VPLUS_GPS_REPORT_INFO" };

	@BeforeClass
	public static void startAndStop() throws Exception {
		Host.start();
		Launcher.stop();
	}

	@Test
	public void startCreatesAConsumerForEachEnabledTaskTypeAndStopRemovesThem() throws Exception {
		for (String topic : TOPICS) {
			assertTrue(topic, Host.logged("consumer created, topic:" + topic + ","));
			assertTrue(topic, Host.logged("consumer removed, topic:" + topic + ","));
		}
		// Host.log keeps every line since the first Host.start in this JVM, so these counts cover
		// every start and stop logged so far.
		assertEquals(2, Host.log.stream().filter("Null scheduler start."::equals).count());
		assertEquals(2, Host.log.stream().filter("Null scheduler stop."::equals).count());
	}

	@Test
	public void afterStopNoRecognitionResponseIsTaken() throws Exception {
		long responses = Host.counter("FaceRecognitionResp", "TotalCount");
		// The key is built with the plug-in's own helper, so the message looks like a genuine
		// recognition response.
		Host.send("Q_RESP_FIE", SurveilTaskUtil.makeFaceRecognitionKey("STATIC_LIB_1_N", "", "SURVEIL_TASK", "1",
				"127.0.0.1"), "{'UUID':'LF1_20261217100000_a_1_DF','STATUS_CODE':1}");
		// Messages are handled on other threads, so this pause gives any remaining consumer time
		// to take the response before the counter is read.
		Thread.sleep(1000);
		assertEquals(responses, Host.counter("FaceRecognitionResp", "TotalCount"));
	}
}
