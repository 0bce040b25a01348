/*
 * Parses integers and doubles from text after deleting every space character. Null or unparsable
 * input returns the caller's default, and " 1 2 " gives 12.
 */
package com.obmemex.gzmobile.utils;

public class TypeCastUtils {

	private TypeCastUtils() {
	}

	private static final String handleStringSpace(String text) {
		return text != null ? text.replace(" ", "") : text;
	}

	public static final Integer strToInt(String text, Integer def) {
		try {
			return Integer.parseInt(handleStringSpace(text));
		} catch (Exception e) {
			return def;
		}
	}

	public static final Double strToDouble(String text, Double def) {
		try {
			return Double.parseDouble(handleStringSpace(text));
		} catch (Exception e) {
			return def;
		}
	}
}
