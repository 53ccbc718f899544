/* Stand-in for the host framework: this machine's address. */
package com.suntek.eap.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddressUtils {
	public static String getLocalIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
