/* Stand-in for the host framework: the status a service reports. */
package com.suntek.vplus.collect.core.util;

public enum StatusCode {
	SHUTDOWN
}
