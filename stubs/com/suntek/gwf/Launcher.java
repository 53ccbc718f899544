/*
 * Stand-in for the host framework: does the host's part and no more. It registers the services,
 * hands each its schedule task and starts them, then reads commands from standard input:
 *   send TOPIC KEY VALUE   sends VALUE (the rest of the line) with KEY ('-' for none) to TOPIC
 *   zk PATH VALUE          sets the data of a ZooKeeper node
 *   cfg KEY VALUE          changes a module setting, which fires the triggers
 * At the end of input it stops each schedule task and exits.
 */
package com.suntek.gwf;

import com.suntek.eap.EAP;
import com.suntek.gwf.runtime.AbstractScheduleTask;
import com.suntek.gwf.runtime.AbstractService;
import com.suntek.gwf.service.ServiceRepository;
import com.suntek.gwf.util.ConfUtils;
import com.tordano.vplus.surveiltask.conf.ConfChangeTrigger;
import com.tordano.vplus.surveiltask.schedule.NullScheduler;
import com.tordano.vplus.surveiltask.schedule.SurveilTaskScheduler;
import com.tordano.vplus.surveiltask.util.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Launcher {
	static final Logger logger = Logger.getLogger(Launcher.class);
	static final String[] SERVICE_URIS = { Constants.URI, "facealarm/analyzer", "vehiclealarm/analyzer" };

	public static void start() {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		register(SERVICE_URIS[0], new SurveilTaskScheduler());
		register(SERVICE_URIS[1], new NullScheduler());
		register(SERVICE_URIS[2], new NullScheduler());
		Constants.configInfo.addTrigger(new ConfChangeTrigger());
		for (String uri : SERVICE_URIS) {
			ServiceRepository.getInstance().get(uri).getSchedule().start();
		}
	}

	private static void register(String uri, AbstractScheduleTask schedule) {
		String id = (String) ConfUtils.getElementText("//configs/service[@uri='" + uri + "']/id", uri);
		ServiceRepository.getInstance().register(uri, new AbstractService(id, uri, schedule) {
		});
	}

	public static void stop() {
		for (String uri : SERVICE_URIS) {
			ServiceRepository.getInstance().get(uri).getSchedule().stop();
		}
	}

	public static void command(String line) throws Exception {
		String text = line.trim();
		String[] words = text.split("\\s+", text.startsWith("send ") ? 4 : 3);
		if (words.length == 4) {
			byte[] key = "-".equals(words[2]) ? null : words[2].getBytes(StandardCharsets.UTF_8);
			EAP.kafka.sendMessage(words[1], key, words[3].getBytes(StandardCharsets.UTF_8));
		} else if (words.length == 3 && "zk".equals(words[0])) {
			EAP.zkClient.set(words[1], words[2]);
		} else if (words.length == 3 && "cfg".equals(words[0])) {
			Constants.configInfo.setCfg(words[1], words[2]);
		} else {
			logger.warn("skipped, not 'send TOPIC KEY VALUE', 'zk PATH VALUE' or 'cfg KEY VALUE': " + line);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				command(line);
			} catch (Exception e) {
				logger.error("failed: " + line, e);
			}
		}
		stop();
		System.exit(0);
	}
}
