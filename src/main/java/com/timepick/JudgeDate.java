/*
 * Strict date check: the text is parsed non-leniently and the result is formatted back, which must
 * equal the text. A missing leading zero or trailing characters therefore give false.
 */
package com.timepick;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/**
	 * True when the whole text is a valid date in the pattern.
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.format(format.parse(text)).equals(text);
		} catch (ParseException e) {
			return false;
		}
	}

}
