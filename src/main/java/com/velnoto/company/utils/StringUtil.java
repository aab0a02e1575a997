/*
 * Helpers that turn null strings into "" and trim them, plus isNotEmpty, which keeps the last
 * string it accepted in a static field that getCurrentString reads.
 */
package com.velnoto.company.utils;

/**
 * String中的Null转为空字符串，去空格操作封装
 */
public class StringUtil {
	private static String currentString = "";

	public static String getCurrentString() {
		return currentString == null ? "" : currentString;
	}

	// 获得去空格后的字符串，用getString内置转换null为空，然后trim
	public static String getTrimedString(String text) {
		// Null gives "", so null input does not throw.
		return getString(text).trim();
	}

	// 非null和非空判断，可选去空格；通过时保存到currentString
	public static boolean isNotEmpty(String text, boolean isTrim) {
		if (null == text) {
			return false;
		}
		if (isTrim) {
			text = text.trim();
		}
		if (text.length() > 0) {
			// Stores the trimmed text when isTrim is true; the field is static, so all callers
			// share it and the last passing call wins.
			currentString = text;
			return true;
		} else {
			return false;
		}
	}

	/** A value read from a parsed JSON row as text: null becomes "". */
	public static String valueOrEmpty(Object value) {
		return value == null ? "" : value.toString();
	}

	public static String getString(final String text) {
		if (text == null) {
			return "";
		} else {
			return text;
		}
	}
}
