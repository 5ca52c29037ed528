package com.evrovan.game.common.utils;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * A mainland mobile number: 11 digits, "1" then 3 to 9.
	 */
	public static boolean isMobile(String number) {
		return MOBILE.matcher(number).matches();
	}
}
