/*
 * Base feedback endpoint, overridable through the feedback.url system property.
 */
package com.seldaria.android.gostart;

public interface Constants {
	public static final String URL_PREFIX = System.getProperty("feedback.url", "http://feedback-api.example/api.php");
}
