package com.albevia.budiu.framework.utils;

import java.util.regex.Pattern;

/**
 * Filter for name-type input (baby nickname, user name, relation): only letters, digits and
 * Chinese characters are kept.
 */
public class StringFilteUtil {

	private static final Pattern NOT_ALLOWED = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");

	/**
	 * Returns the input with every other character removed; null stays null.
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		return NOT_ALLOWED.matcher(str).replaceAll("");
	}
}
