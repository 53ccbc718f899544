/*
 * Stand-in for the host framework: a module's settings, read from the settings file, that can be
 * changed while the module runs; each change calls the registered triggers with its key.
 */
package com.suntek.vplus.zk;

import com.suntek.gwf.util.ConfUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigInfo {
	private final String module;
	private final Map<String, String> changed = new ConcurrentHashMap<>();
	private final List<IConfChangeTrigger> triggers = new CopyOnWriteArrayList<>();

	public ConfigInfo(String module) {
		this.module = module;
	}

	public String getCfg(String key, String defaultValue) {
		String value = changed.get(key);
		return value != null ? value
				: (String) ConfUtils.getElementText("//configs/module[@name='" + module + "']/" + key, defaultValue);
	}

	public void addTrigger(IConfChangeTrigger trigger) {
		triggers.add(trigger);
	}

	public void setCfg(String key, String value) {
		changed.put(key, value);
		for (IConfChangeTrigger trigger : triggers) {
			trigger.trigger(key);
		}
	}
}
