package com.seldaria.android.gostart;

import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * One http:// or https:// address and nothing else, since a match is handed to Uri.parse for a
	 * view intent.
	 */
	private static final Pattern LINK = Pattern.compile("(?i)https?://[^\\s/?#]+\\S*");

	/**
	 * True for null or "". Whitespace counts as content, so callers trim first.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isLink(String str) {
		return str != null && LINK.matcher(str).matches();
	}
}
