package com.sollario.parent.util;

import java.util.regex.Pattern;

/**
 * Text checks.
 */
public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean checkMobileNo(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isNullString(String s) {
		return s == null || s.length() == 0;
	}
}
