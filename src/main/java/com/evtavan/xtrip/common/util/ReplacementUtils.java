package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Замена подстрок, совпавших с регулярным выражением
 *
 */
public class ReplacementUtils {
	/**
	 * Интерфейс Delegate 
	 */
	public interface Delegate {
		/**
		 * The returned text is inserted literally; a null return appears as "null".
		 */
		public String handleReplacement(String text);
	}
	
	/**
	 * Расширенный интерфейс Delegate
	 */
	public interface DelegateExtended {
		public String handleReplacement(String text, String[] groups);
	}
	
	private static final String[] emptyStringArray = new String[0]; 

	private ReplacementUtils() {
		
	}

	/**
	 * Замена всех совпадений с регулярным выражением в строке.
	 * Найденная часть "text" передается как параметр в Delegate, результат подставляется вместо нее. 
	 * @param pattern регулярное выражение для поиска заменяемых частей
	 * @param text строка, для которой надо выполнить замену
	 * @param delegate delegate
	 * @return String замененная строка
	 */
	public static final String replace(Pattern pattern, String text, Delegate delegate) {
		// Delegate output is appended as-is, so dollar signs and backslashes need no escaping,
		// unlike with Matcher.appendReplacement.
		StringBuilder result = new StringBuilder(text.length());
		List<int[]> matchedPairs = new ArrayList<>();
		Matcher m = pattern.matcher(text);
		// A pattern that can match empty text calls the delegate with "" at each empty match, e.g.
		// x* on "ab" at positions 0, 1 and 2.
		while(m.find()) {
			matchedPairs.add(new int[] {m.start(),m.end()});
		}
		int prevTextPartStart = 0;
		for (int[] pair : matchedPairs) {
			result.append(text.substring(prevTextPartStart, pair[0]));
			result.append(delegate.handleReplacement(text.substring(pair[0],pair[1])));
			prevTextPartStart = pair[1];
		}
		// Appends the tail after the last match; with no matches the result equals text.
		result.append(text.substring(prevTextPartStart, text.length()));
		return result.toString();
	}

	/**
	 * Замена всех совпадений с регулярным выражением в строке.
	 * Найденная часть "text" и значения ее групп "groups" передаются как параметры в DelegateExtended. 
	 * @param pattern регулярное выражение для поиска заменяемых частей
	 * @param text строка, для которой надо выполнить замену
	 * @param delegate delegate
	 * @return String замененная строка
	 */
	public static final String replace(Pattern pattern, String text, DelegateExtended delegate) {
		StringBuilder result = new StringBuilder(text.length());
		List<int[]> matchedPairs = new ArrayList<>();
		List<String[]> matchedGroups = new ArrayList<>();
		Matcher m = pattern.matcher(text);
		while(m.find()) {
			matchedPairs.add(new int[] {m.start(),m.end()});
			// groupCount is fixed by the pattern. A group that did not take part is null, e.g.
			// (a)|(b) on "b" gives {null, "b"}.
			int groupsCount = m.groupCount();
			if (groupsCount != 0) {
				String[] gr = new String[groupsCount];
				for (int i = 0; i < groupsCount; i++) 
					gr[i] = m.group(i+1);
				matchedGroups.add(gr);
			} else
				matchedGroups.add(emptyStringArray);
		}
		int prevTextPartStart = 0;
		int l = matchedPairs.size();
		for (int i = 0; i < l; i++) {
			int[] pair = matchedPairs.get(i);
			String[] groups = matchedGroups.get(i);
			result.append(text.substring(prevTextPartStart, pair[0]));
			result.append(delegate.handleReplacement(text.substring(pair[0],pair[1]), groups));
			prevTextPartStart = pair[1];
		}
		result.append(text.substring(prevTextPartStart, text.length()));
		return result.toString();
	}
	
	
}
