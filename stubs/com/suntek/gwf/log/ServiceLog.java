/* Stand-in for the host framework: its shared service log. */
package com.suntek.gwf.log;

import org.apache.log4j.Logger;

public class ServiceLog {
	static final Logger logger = Logger.getLogger(ServiceLog.class);

	public static void error(String message, Throwable e) {
		logger.error(message, e);
	}
}
