/* Stand-in for the host framework: a plug-in's properties, from the settings file. */
package com.suntek.gwf.service;

import com.suntek.gwf.util.ConfUtils;

public class PluginRepository {
	public static String findProperty(String module, String key, String defaultValue) {
		return (String) ConfUtils.getElementText("//configs/plugin[@name='" + module + "']/" + key, defaultValue);
	}
}
