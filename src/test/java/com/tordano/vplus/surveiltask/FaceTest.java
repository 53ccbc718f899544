/*
 * Drives the face path end to end. A feature-extraction response goes in on Q_RESP_MESSAGE, the
 * plug-in sends one recognition request per library on Q_REQ_FIE, and the test answers each
 * request as the engine would on Q_RESP_FIE. It then checks the alarm, clustering and counter
 * output. The requests queue is opened once for the class, so it collects requests from every
 * test, and request() skips those for other libraries or feature ids. Counters are read before and
 * after each step, because they are process-wide and other tests move them too.
 */
package com.tordano.vplus.surveiltask;

import static com.tordano.vplus.surveiltask.Host.assertNone;
import static com.tordano.vplus.surveiltask.Host.counter;
import static com.tordano.vplus.surveiltask.Host.messages;
import static com.tordano.vplus.surveiltask.Host.next;
import static com.tordano.vplus.surveiltask.Host.records;
import static com.tordano.vplus.surveiltask.Host.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.suntek.gwf.Launcher;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import kafka.message.MessageAndMetadata;

import org.junit.BeforeClass;
import org.junit.Test;

/** Face alarms through the face-recognition engine's topics, its threshold and its counters. */
public class FaceTest {
	/**
	 * Shared by all tests in the class. Requests a test never asks for stay queued until request()
	 * passes over them.
	 */
	static BlockingQueue<MessageAndMetadata<byte[], byte[]>> requests;

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		requests = messages("Q_REQ_FIE");
	}

	/** A feature-extraction response for a face that device DF saw. */
	static void sendFeature(String uuid, int errorCode) throws Exception {
		// The key carries the ObjName that marks the message as a feature-extraction response.
		// USER_DATA is itself a JSON string, so it is wrapped in double quotes inside the
		// single-quoted object. Any non-zero error code marks the response as failed.
		send("Q_RESP_MESSAGE", "ObjName=resp_feature_extract", "{'UUID':'" + uuid + "','ERROR_CODE':" + errorCode
				+ ",'FEATURE_INFO':'FEATURE','USER_DATA':\"{'DEVICE_ID':'DF','PIC':'frame.jpg','OBJ_PIC':'face.jpg'}\"}");
	}

	/** The recognition request for the library and feature response, with its key under KEY. */
	static JSONObject request(String library, String uuid) throws Exception {
		// Discards non-matching requests until one fits. next fails the test if nothing arrives
		// within ten seconds.
		while (true) {
			MessageAndMetadata<byte[], byte[]> message = next(requests);
			JSONObject request = JSON.parseObject(new String(message.message(), StandardCharsets.UTF_8));
			// The request UUID is library, feature UUID and device joined by underscores: library
			// LF1 with UUID u gives LF1_u_DF.
			if ((library + "_" + uuid + "_DF").equals(request.get("UUID"))) {
				// The Kafka key is stored only in the returned object, under KEY, so callers can
				// send it back with their response. It is not part of the request the plug-in
				// sent.
				request.put("KEY", new String(message.key(), StandardCharsets.UTF_8));
				return request;
			}
		}
	}

	/** The engine's answer to a request: the face found, or none when faceId is null. */
	static void respond(JSONObject request, String key, int statusCode, String faceId) throws Exception {
		JSONObject response = new JSONObject();
		response.put("UUID", request.get("UUID"));
		response.put("STATUS_CODE", statusCode);
		response.put("GROUP_ID", request.get("GROUP_ID"));
		// A null faceId gives an empty RESULT_INFO array, meaning no face was found. Otherwise
		// there is one hit scored 0.93, and the id is written unquoted, so it arrives as a JSON
		// number.
		response.put("RESULT_INFO", JSON.parseArray(faceId == null ? "[]" : "[{'FACE_ID':" + faceId + ",'SCORE':0.93}]"));
		response.put("USER_DATA", request.get("USER_DATA"));
		// The key is taken as a parameter rather than read from the request, so a test can send
		// back an altered one.
		send("Q_RESP_FIE", key, response.toJSONString());
	}

	@Test
	public void aRecognizedFaceGivesAFaceAlarm() throws Exception {
		BlockingQueue<Map<String, Object>> faceAlarms = records("VPLUS_FACE_ALARM");
		BlockingQueue<Map<String, Object>> alarms = records("VPLUS_SURVEILLANCE_ALARM_INFO");
		long featureResponses = counter("FaceFeatureResp", "SuccessCount");
		long recognitionRequests = counter("FaceAlarmAnalyzer", "SuccessCount");
		long recognitionResponses = counter("FaceRecognitionResp", "SuccessCount");
		long faceAlarmCount = counter("FaceAlarm", "TotalCount");

		sendFeature("20261217100000_a_1", 0);
		JSONObject request = request("LF1", "20261217100000_a_1");
		assertEquals("FEATURE", request.get("FACE_FEA"));
		respond(request, request.getString("KEY"), 0, "101");

		Map<String, Object> faceAlarm = next(faceAlarms);
		assertEquals("101", faceAlarm.get("FACE_ID"));
		assertEquals("Zhang San", faceAlarm.get("NAME"));
		assertEquals("face.jpg", faceAlarm.get("ALARM_IMG"));
		// The score comes back as the string "0.93", not as a number.
		assertEquals("0.93", faceAlarm.get("SCORE"));
		Map<String, Object> alarm = next(alarms);
		assertEquals("TF", alarm.get("TASK_ID"));
		assertEquals("DF", alarm.get("DEVICE_ID"));
		assertTrue(Host.logged("statistics type:FACE_ALARM, service:facealarm-analyzer-1, total:1"));
		assertEquals(featureResponses + 1, counter("FaceFeatureResp", "SuccessCount"));
		// Two analyzer successes are expected for one feature response, while only one recognition
		// response is sent back.
		assertEquals(recognitionRequests + 2, counter("FaceAlarmAnalyzer", "SuccessCount"));
		assertEquals(recognitionResponses + 1, counter("FaceRecognitionResp", "SuccessCount"));
		assertEquals(faceAlarmCount + 1, counter("FaceAlarm", "TotalCount"));
	}

	@Test
	public void aFaceWithoutExtendedInfoGivesOnlyTheSurveillanceAlarm() throws Exception {
		// Raw messages rather than parsed records, so any message at all on the face-alarm topic
		// would fail assertNone.
		BlockingQueue<MessageAndMetadata<byte[], byte[]>> faceAlarms = messages("VPLUS_FACE_ALARM");
		BlockingQueue<Map<String, Object>> alarms = records("VPLUS_SURVEILLANCE_ALARM_INFO");
		sendFeature("20261217100000_h_1", 0);
		JSONObject request = request("LF2", "20261217100000_h_1");
		respond(request, request.getString("KEY"), 0, "102");

		// The surveillance alarm still carries object 102 even though no face-alarm message
		// follows.
		assertEquals("102", next(alarms).get("OBJECT_ID"));
		assertNone(faceAlarms);
	}

	@Test
	public void clusteringAsksLibraryAfterLibraryUntilAFaceIsFound() throws Exception {
		BlockingQueue<Map<String, Object>> clusters = records("VPLUS_FACE_CLUSTERING_INFO");
		// TCL, without libraries, and TCD, without devices, come first and are passed over
		sendFeature("20261217100000_b_1", 0);
		// Requests for LC1 and LC3 both go out before any answer, so each task starts on its first
		// library at once.
		JSONObject first = request("LC1", "20261217100000_b_1");
		JSONObject otherTask = request("LC3", "20261217100000_b_1");
		// An empty result from LC1 makes the plug-in ask that task's next library, LC2.
		respond(first, first.getString("KEY"), 0, null);

		JSONObject second = request("LC2", "20261217100000_b_1");
		respond(second, second.getString("KEY"), 0, "201");
		Map<String, Object> cluster = next(clusters);
		assertEquals("201", cluster.get("FACE_ID"));
		assertEquals("LC2", cluster.get("SDBID"));
		assertEquals("DF", cluster.get("DEVICE_ID"));
		assertEquals("face.jpg", cluster.get("FACE_IMG"));
		// each task follows up its own libraries
		respond(otherTask, otherTask.getString("KEY"), 0, "203");
		assertEquals("LC3", next(clusters).get("SDBID"));
		// the cached task keeps its first library for the next face
		sendFeature("20261217100000_g_1", 0);
		// A new face again starts at LC1, because the library trimming above happened on a copy of
		// the task and not on the cached task.
		request("LC1", "20261217100000_g_1");
	}

	@Test
	public void eachCounterIsReadOverJmx() throws Exception {
		for (String name : new String[] { "FaceFeatureResp", "FaceRecognitionResp", "FaceAlarm", "FaceAlarmAnalyzer",
				"FaceClusteringAnalyzer", "VehicleAlarmAnalyzer", "DoorAlarmAnalyzer", "WIFIAlarmAnalyzer",
				"GPSAlarmAnalyzer" }) {
			// Total may exceed success plus failure, so the check is an inequality rather than an
			// equality.
			assertTrue(name, counter(name, "TotalCount") >= counter(name, "SuccessCount") + counter(name, "FailCount"));
		}
	}

	@Test
	public void theFaceAlarmThresholdSettingServesTasksAndLibrariesWithoutTheirOwn() throws Exception {
		sendFeature("20261217100000_c_1", 0);
		// Before the setting changes, LF1 and LF2 are sent different thresholds. Only LF1's moves
		// with the setting, while LF2 keeps 0.7.
		assertEquals("0.2", request("LF1", "20261217100000_c_1").get("THRESHOLD"));
		assertEquals("0.7", request("LF2", "20261217100000_c_1").get("THRESHOLD"));

		// A setting of 90 reaches the request as 0.9. The setting stays changed for any test that
		// runs after this one in the same run.
		Launcher.command("cfg face_alarm_threshold 90");
		sendFeature("20261217100000_d_1", 0);
		assertEquals("0.9", request("LF1", "20261217100000_d_1").get("THRESHOLD"));
		assertEquals("0.7", request("LF2", "20261217100000_d_1").get("THRESHOLD"));
	}

	@Test
	public void failedAndForeignResponsesAreCountedAndRaiseNoAlarm() throws Exception {
		BlockingQueue<Map<String, Object>> faceAlarms = records("VPLUS_FACE_ALARM");
		long features = counter("FaceFeatureResp", "TotalCount");
		long failedFeatures = counter("FaceFeatureResp", "FailCount");
		// Three inputs follow: a failed extraction, a UUID without the trailing part, and a
		// message with another ObjName. The counters are expected to record two of them, both as
		// failures.
		sendFeature("20261217100000_e_1", 1);
		sendFeature("20261217100000_e", 0);
		send("Q_RESP_MESSAGE", "ObjName=resp_other", "{}");
		assertTrue(Host.logged("feature extract is empty or error code<>0"));
		// Sends are handled asynchronously, so this pause lets the counters settle before they are
		// read.
		Thread.sleep(500);
		assertEquals(features + 2, counter("FaceFeatureResp", "TotalCount"));
		assertEquals(failedFeatures + 2, counter("FaceFeatureResp", "FailCount"));

		sendFeature("20261217100000_f_1", 0);
		JSONObject request = request("LF1", "20261217100000_f_1");
		String key = request.getString("KEY");
		long responses = counter("FaceRecognitionResp", "TotalCount");
		long failedResponses = counter("FaceRecognitionResp", "FailCount");
		// Three responses follow: one whose key names a different host, one with status 1, and one
		// with no face. Two of them are expected in the counters, both as failures, and none of
		// them may raise an alarm.
		respond(request, key.replace("127.0.0.1", "127.0.0.2"), 0, "101");
		respond(request, key, 1, "101");
		respond(request, key, 0, null);
		assertNone(faceAlarms);
		assertEquals(responses + 2, counter("FaceRecognitionResp", "TotalCount"));
		assertEquals(failedResponses + 2, counter("FaceRecognitionResp", "FailCount"));
	}
}
