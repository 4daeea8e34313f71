package com.evtavio.ljsc.utils;

public class StringUtil {
	/**
	 * A mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNo(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * Null, "" and blanks only count as empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
