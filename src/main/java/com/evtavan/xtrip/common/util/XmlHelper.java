/*
 * Checks whether text fits the XML 1.0 character range. It also provides a Java-style escape and
 * unescape pair, so failing text can be stored as backslash escapes and restored later.
 */
package com.evtavan.xtrip.common.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Text with characters that XML can't hold is escaped; the element then carries g9-escaped="true".
 */
public final class XmlHelper {

	private XmlHelper() {
	}

	/**
	 * @return true if the text holds a character outside the XML 1.0 character range (lone surrogates included)
	 */
	public static boolean containsInvalidCharacters(String text) {
		for (int i = 0; i < text.length(); ) {
			// Walking by code point treats a valid surrogate pair as one supplementary character,
			// while a lone surrogate yields a value from 0xD800 to 0xDFFF, outside every allowed
			// range.
			int c = text.codePointAt(i);
			boolean valid = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
					|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
			if (!valid) {
				return true;
			}
			i += Character.charCount(c);
		}
		return false;
	}

	public static String escapeString(String text) {
		return StringEscapeUtils.escapeJava(text);
	}

	public static String unescapeString(String text) {
		return StringEscapeUtils.unescapeJava(text);
	}
}
