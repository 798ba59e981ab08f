/*
 * Defines the supported locales as language-only constants and, except English, as
 * language-plus-country constants, and reduces any locale to language-only form.
 * createNormalizedLocale(Locale) returns the same shared constants for supported languages, so
 * results compare by identity as well as by equals.
 */
package com.evtavan.xtrip.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleUtil {

	public LocaleUtil() {
		super();
	}

	/**
	 * Locale lowercases the language, so "EN" becomes "en". With no country or variant,
	 * createLocale returns this instance unchanged.
	 */
	final static public Locale LOCALE_EN = createLocale(new Locale("EN"));
	final static public Locale LOCALE_RU = createLocale(new Locale("RU"));
	final static public Locale LOCALE_UK = createLocale(new Locale("UK"));
	final static public Locale LOCALE_BG = createLocale(new Locale("BG"));
	final static public Locale LOCALE_HY = createLocale(new Locale("HY"));
	final static public Locale LOCALE_AZ = createLocale(new Locale("AZ"));
	final static public Locale LOCALE_KA = createLocale(new Locale("KA"));
	final static public Locale LOCALE_KK = createLocale(new Locale("KK"));

	/**
	 * forLanguageTag normalizes case, so "ru-Ru" yields language "ru" and country "RU".
	 */
	final static public Locale LOCALE_RU_C = Locale.forLanguageTag("ru-Ru");
	final static public Locale LOCALE_UK_C = Locale.forLanguageTag("uk-Ua");
	final static public Locale LOCALE_BG_C = Locale.forLanguageTag("bg-Bg");
	final static public Locale LOCALE_HY_C = Locale.forLanguageTag("hy-Am");
	final static public Locale LOCALE_AZ_C = Locale.forLanguageTag("az-Az");
	final static public Locale LOCALE_KA_C = Locale.forLanguageTag("ka-Ge");
	final static public Locale LOCALE_KK_C = Locale.forLanguageTag("kk-Kz");

	/**
	 * Arrays.asList gives a fixed-size list: add or remove throw, and callers see the order
	 * written here.
	 */
	public static List<Locale> getAvailableLocales() {
		return Arrays.asList(LOCALE_EN, LOCALE_RU, LOCALE_UK, LOCALE_BG, LOCALE_HY, LOCALE_AZ, LOCALE_KA, LOCALE_KK);
	}

	public static List<Locale> getAvailableLocalesWithCountries() {
		return Arrays.asList(LOCALE_EN, LOCALE_RU_C, LOCALE_UK_C, LOCALE_BG_C, LOCALE_HY_C, LOCALE_AZ_C, LOCALE_KA_C, LOCALE_KK_C);
	}

	/**********************************************************************************************
	 * 
	 * 
	 * НОРМАЛИЗОВАННАЯ ЛОКАЛЬ - локаль без указания страны и варианта.
	 * 
	 * Преобразование происходит средствами методов <code>createNormalizedLocale</code>.
	 *
	 *
	 **********************************************************************************************/
	public static boolean isNormalizedLocale(Locale locale) {
		// Only country and variant are checked. Null is not normalized, while a locale that
		// carries only a script still counts as normalized.
		return
				locale == null ? false :
						TextUtil.isBlank(locale.getCountry())
								&& TextUtil.isBlank(locale.getVariant());
	}

	public static Locale createNormalizedLocale(Locale locale) {
		// Supported languages map to the shared constants, so ru-RU gives LOCALE_RU itself. Any
		// other language falls through to createLocale, which returns null for null and otherwise
		// drops country and variant.
		if (locale != null && locale.getLanguage() != null)
			switch (locale.getLanguage()) {
				case "en": return LOCALE_EN;
				case "ru": return LOCALE_RU;
				case "uk": return LOCALE_UK;
				case "bg": return LOCALE_BG;
				case "hy": return LOCALE_HY;
				case "az": return LOCALE_AZ;
				case "ka": return LOCALE_KA;
				case "kk": return LOCALE_KK;
			}
		return createLocale(locale);
	}
	
	private static Locale createLocale(Locale locale) {
		if (locale == null)
			return null;
		else if (isNormalizedLocale(locale)) {
			return locale;
		} else
			return new Locale(locale.getLanguage(), "", "");
	}

	public static Locale createNormalizedLocale(String languageCode) {
		// Unlike the Locale overload, this never returns a shared constant. " ru " becomes a new
		// Locale equal to LOCALE_RU, and a null or blank code gives null.
		return TextUtil.isBlank(languageCode) ? null : new Locale(languageCode.trim(), "", "");
	}
}
