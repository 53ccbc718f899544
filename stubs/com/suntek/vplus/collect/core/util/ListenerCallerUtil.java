/* Stand-in for the host framework: reports a service's status, here to the service's log. */
package com.suntek.vplus.collect.core.util;

import com.suntek.gwf.runtime.AbstractService;

public class ListenerCallerUtil {
	public static void callStatus(AbstractService service, StatusCode status, String message, int count, long time,
			String name) {
		service.getLog().info("status " + status + ": " + name + ", " + message + ", count:" + count + ", time:" + time);
	}
}
