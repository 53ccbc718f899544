/* Stand-in for the host framework: string helpers. */
package com.suntek.eap.util;

public class StringUtil {
	/** null gives 0, anything else its text as an int. */
	public static int nullToZero(Object value) {
		return value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** A blank string counts as null. */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static String trim(String value) {
		return value == null ? null : value.trim();
	}

	public static String toString(Object value) {
		return value == null ? "" : value.toString();
	}
}
