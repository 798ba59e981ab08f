/*
 * Removes script blocks from strings with two regular expressions, applied through one shared
 * instance that keeps no state.
 */
package com.evtavan.xtrip.common.rest.util;

import java.util.regex.Pattern;

/**
 * Strips scripts from the strings that REST clients send. Generated REST setters call get().strip(value).
 */
public final class XssHelper {

	private static final XssHelper INSTANCE = new XssHelper();

	/**
	 * DOTALL lets a block span lines, and the lazy .*? ends each match at the nearest closing tag,
	 * so "a<script>x</script>b<script>y</script>c" becomes "abc".
	 */
	private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>.*?</script\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern ESCAPED_SCRIPT = Pattern.compile("&lt;script\\b.*?&gt;.*?&lt;/script\\s*&gt;",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private XssHelper() {
	}

	public static XssHelper get() {
		return INSTANCE;
	}

	/**
	 * @return the value without script elements, also those written as HTML entities; other entities are kept as
	 *         they are, and text without markup is returned as it is
	 */
	public String strip(String value) {
		// Text with neither '<' nor '&' cannot match either pattern, so it is returned without
		// running them.
		if (value == null || (value.indexOf('<') < 0 && value.indexOf('&') < 0)) {
			return value;
		}
		// Raw tags are removed first, then the entity-encoded form.
		return ESCAPED_SCRIPT.matcher(SCRIPT.matcher(value).replaceAll("")).replaceAll("");
	}
}
