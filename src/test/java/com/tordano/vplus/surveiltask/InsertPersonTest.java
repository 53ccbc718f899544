/*
 * Runs the scheduler's insertPerson on a directory of empty files and checks the blacklist rows it
 * writes: one per .jpg file and none for the text file.
 */
package com.tordano.vplus.surveiltask;

import static org.junit.Assert.assertEquals;

import com.suntek.gwf.service.ServiceRepository;
import com.tordano.vplus.surveiltask.schedule.SurveilTaskScheduler;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class InsertPersonTest {
	@Test
	public void eachJpgInTheDirectoryBecomesABlacklistRow() throws Exception {
		Host.start();
		// the directory that insertPerson names, relative to the working directory on this system
		File directory = new File("D:\\pci_face\\pci_face");
		directory.mkdirs();
		// createNewFile does nothing when the file already exists, so a second run reuses the same
		// files.
		for (String name : new String[] { "a_007.jpg", "b_12.jpg", "notes.txt" }) {
			new File(directory, name).createNewFile();
		}

		((SurveilTaskScheduler) ServiceRepository.getInstance().get("surveiltask/analyzer").getSchedule())
				.insertPerson();

		List<Map<String, Object>> rows = Host.db
				.queryForList("SELECT PERSON_ID, DB_ID, PIC_ID, NAME FROM VCLOUD_BLACKLIST_PERSON ORDER BY PERSON_ID");
		assertEquals(2, rows.size());
		// Person ids are strings, so "12" sorts before "7". The leading zeros of a_007 are gone
		// from its id, which comes out as "7".
		assertEquals("12", rows.get(0).get("PERSON_ID"));
		assertEquals("b_12.jpg", rows.get(0).get("NAME"));
		assertEquals("7", rows.get(1).get("PERSON_ID"));
		assertEquals("PCI_FACE", rows.get(1).get("DB_ID"));
		assertEquals("http://203.0.113.10:8088/face/a_007.jpg", rows.get(1).get("PIC_ID"));
	}
}
