package com.evtavan.xtrip.common.util;

import java.text.Collator;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import com.evtavan.xtrip.common.l10n.model.LocaleHelper;
import com.google.common.base.Splitter;

/**
 * String helpers. All methods accept null.
 */
public final class TextUtil {

	/** Markup tags (also the escaped closing form "<\/b>"), the "↵" line-break mark and hyphens. */
	private static final Pattern IRRELEVANT = Pattern.compile("<\\\\?/?[A-Za-z]+>|\u21B5|-");

	private TextUtil() {
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	/**
	 * With trim=false only null and "" are blank.
	 */
	public static boolean isBlank(String s, boolean trim) {
		return trim ? StringUtils.isBlank(s) : StringUtils.isEmpty(s);
	}

	public static boolean nonBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * Null-safe equality where null and "" are the same.
	 */
	public static boolean isSame(String s1, String s2) {
		return isSame(s1, s2, false);
	}

	public static boolean isSame(String s1, String s2, boolean ignoreCase) {
		return equals(StringUtils.defaultString(s1), StringUtils.defaultString(s2), ignoreCase);
	}

	public static boolean equals(String s1, String s2, boolean ignoreCase) {
		return ignoreCase ? StringUtils.equalsIgnoreCase(s1, s2) : StringUtils.equals(s1, s2);
	}

	/**
	 * Null-safe comparison, nulls first. {@code useCollator}: compare by the default locale's
	 * {@link Collator} (display order) instead of by char codes.
	 */
	public static int compare(String s1, String s2, boolean ignoreCase, boolean useCollator) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		if (useCollator) {
			Collator collator = Collator.getInstance();
			collator.setStrength(ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
			return collator.compare(s1, s2);
		}
		return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
	}

	public static String capitalize(String s) {
		return StringUtils.capitalize(s);
	}

	/**
	 * Plain concatenation; null parts are rendered as "".
	 */
	public static String concat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static boolean contains(String data, String value) {
		return StringUtils.contains(data, value);
	}

	public static boolean startsWith(String data, String value) {
		return StringUtils.startsWith(data, value);
	}

	public static boolean endsWith(String data, String value) {
		return StringUtils.endsWith(data, value);
	}

	/**
	 * Russian plural form for n: 1, 21 → one; 2-4, 22 → two; 0, 5-20, 25 → five.
	 */
	public static String declension(int n, String one, String two, String five) {
		int n100 = Math.abs(n) % 100;
		int n10 = n100 % 10;
		if (n100 >= 11 && n100 <= 14) {
			return five;
		}
		if (n10 == 1) {
			return one;
		}
		if (n10 >= 2 && n10 <= 4) {
			return two;
		}
		return five;
	}

	/**
	 * Left-pads with spaces to the given length.
	 */
	public static String fillLeft(String s, int len) {
		return StringUtils.leftPad(s, len);
	}

	public static String repeat(String s, int count) {
		return StringUtils.repeat(s, count);
	}

	public static List<String> split(String s, String regex, boolean trim, boolean omitEmpty) {
		if (s == null) {
			return null;
		}
		Splitter splitter = Splitter.onPattern(regex);
		if (trim) {
			splitter = splitter.trimResults();
		}
		if (omitEmpty) {
			splitter = splitter.omitEmptyStrings();
		}
		return splitter.splitToList(s);
	}

	/**
	 * Joins the elements with the separator (given first).
	 */
	public static String join(String sep, Collection<?> coll) {
		return StringUtils.join(coll, sep);
	}

	/**
	 * Inverse of {@link Locale#toString()} ("ru", "ru_RU", "en_US_VAR"); blank → null.
	 */
	public static Locale str2locale(String s) {
		return isBlank(s) ? null : LocaleHelper.parse(s.trim());
	}

	/**
	 * Full stack trace text including causes.
	 */
	public static String getExceptionStackTrace(Throwable t) {
		return ExceptionUtils.getFullStackTrace(t);
	}

	/**
	 * The {@link Throwable#printStackTrace()} text with "\n" line breaks.
	 */
	public static String getExceptionStackTraceRegular(Throwable t) {
		return ExceptionUtils.getStackTrace(t).replace("\r\n", "\n");
	}

	/**
	 * True when, after {@link #clean(String)}, Latin letters make up more than 60% of the Latin
	 * and Cyrillic letters.
	 */
	public static boolean translationRequired(String s) {
		if (s == null) {
			return false;
		}
		String text = clean(s);
		int lat = 0;
		int cyr = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				lat++;
			} else if ((c >= '\u0410' && c <= '\u044F') || c == '\u0401' || c == '\u0451') {
				cyr++;
			}
		}
		return lat > 0 && lat * 10 > (lat + cyr) * 6;
	}

	/**
	 * Removes markup tags, the "↵" line-break mark and hyphens.
	 */
	public static String clean(String s) {
		return s == null ? null : IRRELEVANT.matcher(s).replaceAll("");
	}
}
