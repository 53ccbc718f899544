/* Stand-in for the host framework: the JDBC data source that the settings file names. */
package com.suntek.gwf.service.jdbc;

import com.suntek.gwf.util.ConfUtils;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class EAPDataSource extends DriverManagerDataSource {
	public EAPDataSource(String name) {
		super(setting(name, "url"), setting(name, "user"), setting(name, "password"));
	}

	private static String setting(String name, String key) {
		return (String) ConfUtils.getElementText("//configs/datasource[@name='" + name + "']/" + key, "");
	}
}
