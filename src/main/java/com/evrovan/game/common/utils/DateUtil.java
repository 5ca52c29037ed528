package com.evrovan.game.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd";

	/**
	 * Parses "yyyy-MM-dd"; the month and day may be written without a leading zero ("2024-3-5").
	 * null when the text is not a date.
	 */
	public static Date format4y2m2d(String time) {
		try {
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd".
	 */
	public static String format4y2m2dToString(long time) {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(time));
	}
}
