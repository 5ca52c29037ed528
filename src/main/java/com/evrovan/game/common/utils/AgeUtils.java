package com.evrovan.game.common.utils;

import java.util.Calendar;

public class AgeUtils {

	/**
	 * Age in whole years today. The birthday is "yyyyMMdd" (from an ID number) or written with
	 * separators, as "yyyy-MM-dd".
	 */
	public static int getAgeFromBirthTime(String birthday) {
		String digits = birthday.replaceAll("\\D", "");
		int year = Integer.parseInt(digits.substring(0, 4));
		int month = Integer.parseInt(digits.substring(4, 6));
		int day = Integer.parseInt(digits.substring(6, 8));

		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}
}
