/*
 * Sends vehicle, door, WIFI and GPS detection events into the plug-in's input topics through Host.
 * It checks the records published on the alarm topics against the tasks and libraries that
 * Host.start loads. Each test opens its record queues before sending, because a queue only holds
 * what is sent after it was created. The last test calls RepeatAlarmUtil directly to fix how
 * duplicate alarms are suppressed.
 */
package com.tordano.vplus.surveiltask;

import static com.tordano.vplus.surveiltask.Host.assertNone;
import static com.tordano.vplus.surveiltask.Host.event;
import static com.tordano.vplus.surveiltask.Host.next;
import static com.tordano.vplus.surveiltask.Host.records;
import static com.tordano.vplus.surveiltask.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.RepeatAlarmUtil;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Vehicle, door, WIFI and GPS alarms, and the matching rules they rest on. */
public class AlarmTest {
	/**
	 * Every alarm in these tests, whatever its type, is expected on this topic, besides any topic
	 * of its own type.
	 */
	static final String ALARMS = "VPLUS_SURVEILLANCE_ALARM_INFO";

	/**
	 * Runs once for the class, so all tests here share one running plug-in and whatever state it
	 * keeps between messages.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void aPlateMatchingAWildcardPatternGivesAVehicleAlarm() throws Exception {
		BlockingQueue<Map<String, Object>> vehicleAlarms = records("VPLUS_VEHICLE_ALARM_INFO");
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		send("QUEUE_VPLUS_VEHICLE_DETECT_INFO", null, event("{'DEVICE_ID':'DV','HPGS':'0','PLATE_INFO':'A12345'}"));

		Map<String, Object> vehicleAlarm = next(vehicleAlarms);
		// The alarm id is expected to end with the matched object's id, here 301.
		assertTrue(((String) vehicleAlarm.get("ALARM_ID")).endsWith("_301"));
		assertEquals("A12345", vehicleAlarm.get("PLATE_INFO"));
		assertEquals("Wang Wu", vehicleAlarm.get("OWNER"));
		Map<String, Object> alarm = next(alarms);
		assertEquals("TV", alarm.get("TASK_ID"));
		assertEquals("301", alarm.get("OBJECT_ID"));
		// logged searches every line written since start, so the statistics line only has to
		// appear at some point within ten seconds.
		assertTrue(Host.logged("statistics type:CAR_ALARM, service:vehiclealarm-analyzer-1, total:1"));
	}

	@Test
	public void anIdNumberInALibraryGivesADoorAlarm() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		send("QUEUE_VPLUS_AC_EVENT", null, event("{'DEVICE_ID':'DD','IDNUM':'440101199001011234'}"));

		Map<String, Object> alarm = next(alarms);
		assertEquals("TD", alarm.get("TASK_ID"));
		assertEquals("401", alarm.get("OBJECT_ID"));
		// The task type comes back as the string "4", the same value doorAlarm below sets for a
		// door alarm.
		assertEquals("4", alarm.get("TASK_TYPE"));
	}

	@Test
	public void aMacGivesAWifiAlarmWhateverItsSeparators() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		// Written with dashes here, while the repeat test sends the same address with no
		// separators. Both are expected to match object 501's entry.
		send("QUEUE_VPLUS_WIFI_DETECT_INFO", null, event("{'DEVICE_ID':'DW1','MAC':'AA-BB-CC-DD-EE-FF'}"));

		Map<String, Object> alarm = next(alarms);
		assertEquals("TW", alarm.get("TASK_ID"));
		assertEquals("501", alarm.get("OBJECT_ID"));
		assertEquals("DW1", alarm.get("DEVICE_ID"));
	}

	@Test
	public void aPointInsideAnAreaGivesAGpsAlarmAndOneOutsideNone() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		send("QUEUE_VPLUS_GPS_REPORT_INFO", null, event("{'DEVICE_ID':'DG','LONGITUDE':113.5,'LATITUDE':23.5}"));

		Map<String, Object> alarm = next(alarms);
		assertEquals("TG", alarm.get("TASK_ID"));
		assertEquals("601", alarm.get("OBJECT_ID"));
		// Only the longitude moves, by one degree, which is enough to take the point out of the
		// area.
		send("QUEUE_VPLUS_GPS_REPORT_INFO", null, event("{'DEVICE_ID':'DG','LONGITUDE':114.5,'LATITUDE':23.5}"));
		assertNone(alarms);
	}

	@Test
	public void messagesThatMatchNoCoveringTaskRaiseNothing() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		// a device that the door task does not cover
		send("QUEUE_VPLUS_AC_EVENT", null, event("{'DEVICE_ID':'DX','IDNUM':'440101199001011234'}"));
		// a plate outside the pattern
		send("QUEUE_VPLUS_VEHICLE_DETECT_INFO", null, event("{'DEVICE_ID':'DV','HPGS':'0','PLATE_INFO':'B12345'}"));
		// not an event
		send("QUEUE_VPLUS_AC_EVENT", null, "DD 440101199001011234");
		// A single two-second wait after the last send covers all three messages above.
		assertNone(alarms);
	}

	@Test
	public void theSameAlarmWithinFiveSecondsIsSentOnce() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records(ALARMS);
		String wifi = event("{'DEVICE_ID':'DW2','MAC':'AABBCCDDEEFF'}");
		send("QUEUE_VPLUS_WIFI_DETECT_INFO", null, wifi);
		// The second identical event arrives well inside five seconds of the first, so only one
		// alarm may be published.
		send("QUEUE_VPLUS_WIFI_DETECT_INFO", null, wifi);

		assertEquals("DW2", next(alarms).get("DEVICE_ID"));
		assertNone(alarms);
	}

	@Test
	public void aSteadyStreamIsComparedWithTheLastAlarmSent() throws Exception {
		// The trace uses gaps of 0, 3, 7 and 11 seconds. At 0 the alarm is new and is sent. At 3
		// it is 3 s after the last sent, so it is a repeat. At 7 it is 7 s after 0, so it is not a
		// repeat and becomes the last sent. At 11 it is 4 s after 7, so it is a repeat. If the
		// check compared against the last alarm seen (3), 7 would be only 4 s later and also a
		// repeat.
		assertFalse(RepeatAlarmUtil.isRepeat(doorAlarm("12:00:00")));
		assertTrue(RepeatAlarmUtil.isRepeat(doorAlarm("12:00:03")));
		assertFalse(RepeatAlarmUtil.isRepeat(doorAlarm("12:00:07")));
		assertTrue(RepeatAlarmUtil.isRepeat(doorAlarm("12:00:11")));
	}

	static SurveilAlarm doorAlarm(String time) {
		SurveilAlarm alarm = new SurveilAlarm(SurveilTaskType.DoorAlarm);
		alarm.setDeviceId("DS");
		alarm.setTaskType("4");
		alarm.setObjectId("401");
		// Only the time of day varies and the date part is fixed, so the gap between two calls is
		// exactly the difference of their seconds.
		alarm.setAlarmTime("2026-12-17 " + time);
		return alarm;
	}
}
