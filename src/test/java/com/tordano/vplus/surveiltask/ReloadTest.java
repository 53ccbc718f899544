/*
 * Checks that the plug-in picks up changes while it runs. A thread-count setting recreates the
 * input consumers, and a ZooKeeper node change reloads tasks from the database.
 */
package com.tordano.vplus.surveiltask;

import static com.tordano.vplus.surveiltask.Host.assertNone;
import static com.tordano.vplus.surveiltask.Host.db;
import static com.tordano.vplus.surveiltask.Host.event;
import static com.tordano.vplus.surveiltask.Host.next;
import static com.tordano.vplus.surveiltask.Host.records;
import static com.tordano.vplus.surveiltask.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.suntek.gwf.Launcher;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReloadTest {
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void alarmsFlowAgainAfterAThreadNumRestart() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records("VPLUS_SURVEILLANCE_ALARM_INFO");
		// Changing thread_num recreates the input consumers. The logged line confirms the new WIFI
		// consumer runs two threads.
		Launcher.command("cfg thread_num 2");
		assertTrue(Host.logged("consumer created, topic:QUEUE_VPLUS_WIFI_DETECT_INFO, group:pci_surveiltask_analyzer, threads:2"));
		// Sending only after that log line ensures the alarm is produced by the recreated
		// consumer.
		send("QUEUE_VPLUS_WIFI_DETECT_INFO", null, event("{'DEVICE_ID':'DW3','MAC':'AABBCCDDEEFF'}"));
		assertEquals("DW3", next(alarms).get("DEVICE_ID"));
	}

	@Test
	public void aZooKeeperNodeChangeReloadsTasksAndRemovesDeletedRows() throws Exception {
		BlockingQueue<Map<String, Object>> alarms = records("VPLUS_SURVEILLANCE_ALARM_INFO");
		// The task, device, library and object rows are written straight to the database, so the
		// running plug-in does not see them until it reloads.
		db.update("INSERT INTO VPLUS_SURVEILLANCE_TASK (TASK_ID, TASK_NAME, TASK_TYPE) VALUES ('TN', 'new', 4)");
		db.update("INSERT INTO VPLUS_SURVEILLANCE_TASK_DEVICE (TASK_ID, DEVICE_ID) VALUES ('TN', 'DN')");
		db.update("INSERT INTO VPLUS_SURVEILLANCE_LIBRARY (DB_ID, DB_NAME) VALUES ('LN', 'new ids')");
		db.update("INSERT INTO VPLUS_SURVEILLANCE_TASK_LIB (TASK_ID, DB_ID) VALUES ('TN', 'LN')");
		db.update("INSERT INTO VPLUS_SURVEILLANCE_OBJECT (OBJECT_ID, DB_ID, OBJECT_FEATURE) VALUES (901, 'LN', 'N901')");
		// Task TD is only flagged as deleted at this point, and the row is still in the table.
		db.update("UPDATE VPLUS_SURVEILLANCE_TASK SET DEL_FLAG = 1 WHERE TASK_ID = 'TD'");
		String door = event("{'DEVICE_ID':'DN','IDNUM':'N901'}");
		send("QUEUE_VPLUS_AC_EVENT", null, door);
		// Before the reload, device DN is covered by no cached task, so the door event raises
		// nothing.
		assertNone(alarms);

		// Changing the watched node triggers the reload. The same event then matches the new task
		// TN.
		Launcher.command("zk /bigdata/config/surveillancetask/VPLUS_SURVEILLANCE_TASK 1");
		send("QUEUE_VPLUS_AC_EVENT", null, door);
		assertEquals("TN", next(alarms).get("TASK_ID"));
		// After the reload, rows flagged with DEL_FLAG 1 are expected to be removed from the
		// table.
		assertEquals(0, (int) db.queryForObject("SELECT COUNT(*) FROM VPLUS_SURVEILLANCE_TASK WHERE TASK_ID = 'TD'",
				Integer.class));
	}
}
