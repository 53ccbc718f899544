/* Stand-in for the host framework: date formatting. */
package com.suntek.eap.util;

import java.util.Date;

public class DateUtil {
	public static String dateToString(Date date, String pattern) {
		return com.suntek.gwf.util.DateUtil.toString(date, pattern);
	}
}
