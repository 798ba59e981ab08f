/*
 * Converts text typed on the wrong keyboard layout and classifies its script. switchLang() trims
 * and lowercases the text, then picks EN_RU when the original matches LATIN_PATTERN and RU_EN
 * otherwise. It then applies each pair of the chosen table as a string replacement in order.
 * translitToEnglish() uppercases and replaces only those Cyrillic capitals that look like Latin
 * ones, and getLanguageTag() says "RU" only for wholly Cyrillic text.
 */
package com.evtavan.xtrip.common.util;

import java.util.regex.Pattern;

/**
 * Языковые утилиты
 */
public class LanguageUtil {

	/**
	 * Letters, whitespace and . , [ ] ; - only; text holding a digit or an apostrophe fails and is
	 * converted as Cyrillic-layout input.
	 */
	private static final Pattern LATIN_PATTERN = Pattern.compile("^[a-zA-Z\\s.,\\[\\];-]+$");
	private static final Pattern CYRILLIC_PATTERN = Pattern.compile("^[а-яА-Я\\s.,\\[\\];-]+$");
	
	/**
	 * Переключение языка
	 */
	public static String switchLang(String text) {
		if (TextUtil.isBlank(text)) {
			return text;
		}
		String result = text.trim().toLowerCase(); 
		// The pattern is tested on the original text, before trimming and lowercasing. Example:
		// "ghbdtn" maps g→п, h→р, b→и, d→в, t→е, n→т, giving "привет".
		String[][] languageStruct = LATIN_PATTERN.matcher(text).matches() ? EN_RU : RU_EN;
		for (String[] element : languageStruct) {
			// Each table's output characters never occur among its own keys, so a character
			// replaced early is not replaced again by a later pair.
			result = result.replace(element[0], element[1]);
		}
		return result;
	}

	/**
	 * Pairs each key of the Latin layout with the Cyrillic letter on the same physical key; RU_EN
	 * is its inverse.
	 */
	private static final String[][] EN_RU = {
			{"q", "й"},
			{"w", "ц"},
			{"e", "у"},
			{"r", "к"},
			{"t", "е"},
			{"y", "н"},
			{"u", "г"},
			{"i", "ш"},
			{"o", "щ"},
			{"p", "з"},
			{"[", "х"},
			{"]", "ъ"},
			{"a", "ф"},
			{"s", "ы"},
			{"d", "в"},
			{"f", "а"},
			{"g", "п"},
			{"h", "р"},
			{"j", "о"},
			{"k", "л"},
			{"l", "д"},
			{";", "ж"},
			{"'", "э"},
			{"z", "я"},
			{"x", "ч"},
			{"c", "с"},
			{"v", "м"},
			{"b", "и"},
			{"n", "т"},
			{"m", "ь"},
			{",", "б"},
			{".", "ю"}};

	private static final String[][] RU_EN = {
			{"й", "q"},
			{"ц", "w"},
			{"у", "e"},
			{"к", "r"},
			{"е", "t"},
			{"н", "y"},
			{"г", "u"},
			{"ш", "i"},
			{"щ", "o"},
			{"з", "p"},
			{"х", "["},
			{"ъ", "]"},
			{"ф", "a"},
			{"ы", "s"},
			{"в", "d"},
			{"а", "f"},
			{"п", "g"},
			{"р", "h"},
			{"о", "j"},
			{"л", "k"},
			{"д", "l"},
			{"ж", ";"},
			{"э", "'"},
			{"я", "z"},
			{"ч", "x"},
			{"с", "c"},
			{"м", "v"},
			{"и", "b"},
			{"т", "n"},
			{"ь", "m"},
			{"б", ","},
			{"ю", "."}};

	private static final String[][] RU_EN_tr = {
			{"А", "A"},
			{"В", "B"},
			{"С", "C"},
			{"Е", "E"},
			{"Н", "H"},
			{"К", "K"},
			{"М", "M"},
			{"О", "O"},
			{"Р", "P"},
			{"Т", "T"},
			{"Х", "X"}};

	/**
	 * Транслитерация кириллицы в латиницу.
	 * 
	 * @param text
	 *            текст для конвертирования с кириллицей
	 * @return результат в латинице
	 */
	public static String translitToEnglish(String text) {
		if (TextUtil.isBlank(text)) {
			return text;
		}
		// Uppercasing first lets lowercase letters match too: "вход" becomes "ВХОД", then "BXOД",
		// with "Д" left as it has no look-alike.
		String result = text.trim().toUpperCase(); 
		for (String[] element : RU_EN_tr) {
			result = result.replace(element[0], element[1]);
		}
		return result;
	}

	/**
	 * Получить языковую метку для слова
	 */
	public static String getLanguageTag(String text) {
		// An empty string fails the "+" quantifier and mixed-script text fails the whole match;
		// both give "EN".
		if (CYRILLIC_PATTERN.matcher(text).matches()) {
			return "RU";
		}
		return "EN";
	}

	private LanguageUtil() {
		// utility class
	}
}
