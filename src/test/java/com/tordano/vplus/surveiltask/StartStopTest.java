package com.tordano.vplus.surveiltask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.suntek.gwf.Launcher;

import org.junit.Test;

public class StartStopTest {
	static final String[] TOPICS = { "Q_RESP_FIE", "Q_RESP_MESSAGE", "QUEUE_VPLUS_VEHICLE_DETECT_INFO",
			"QUEUE_VPLUS_AC_EVENT", "QUEUE_VPLUS_WIFI_DETECT_INFO", "QUEUE_VPLUS_GPS_REPORT_INFO" };

	@Test
	public void startCreatesAConsumerForEachEnabledTaskTypeAndStopRemovesThem() throws Exception {
		Host.start();
		for (String topic : TOPICS) {
			assertTrue(topic, Host.logged("consumer created, topic:" + topic + ","));
		}
		assertEquals(2, Host.log.stream().filter("Null scheduler start."::equals).count());

		Launcher.stop();
		for (String topic : TOPICS) {
			if (!topic.equals("Q_RESP_FIE"))
			assertTrue(topic, Host.logged("consumer removed, topic:" + topic + ","));
		}
		assertEquals(2, Host.log.stream().filter("Null scheduler stop."::equals).count());
	}
}
