/* Stand-in for the host framework: date parsing and formatting. */
package com.suntek.gwf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** Text that does not match the pattern throws IllegalArgumentException. */
	public static Date toDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String toString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Date date, String pattern) {
		return toString(date, pattern);
	}
}
