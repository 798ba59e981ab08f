/*
 * Creates and caches Locale instances from language, country and variant strings, parses
 * underscore-joined codes, and formats values under a chosen locale by briefly swapping the
 * calling thread's current locale in LocaleManager. Equal inputs, with null and empty parts
 * treated alike, return the same cached instance.
 */
package com.evtavan.xtrip.common.l10n.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class LocaleHelper {

    /**
     * Keyed as language_country_variant with missing parts empty, e.g. "RU__" for getLocale("RU");
     * it must be declared above the constants below, which call getLocale during static
     * initialization.
     */
    private static final Map<String, Locale> cache = new HashMap<>();

    public static final Locale RU_LOCALE = getLocale("RU");
    public static final Locale EN_LOCALE = getLocale("EN");
    public static final Locale DE_LOCALE = getLocale("DE");

    public static Locale getCurrentLocale() {
        return LocaleManager.get().getCurrentLocale();
    }

    public static Locale getLocale(String language) {
        return getLocale(language, null, null);
    }

    public static Locale getLocale(String language, String country) {
        return getLocale(language, country, null);
    }

    public static Locale getLocale(String language, String country, String variant) {

        String l = (language != null ? language : "");
        String c = (country != null ? country : "");
        String v = (variant != null ? variant : "");

        String key = l + '_' + c + '_' + v;
        Locale locale = cache.get(key);
        // Looking the key up again under the lock keeps an entry that another thread added in the
        // meantime.
        if (locale == null) {
            synchronized (cache) {
                locale = cache.get(key);
                if (locale == null) {
                    locale = new Locale(l, c, v);
                    cache.put(key, locale);
                }
            }
        }
        return locale;
    }

    public static Locale parse(String value) {
        // "en_US" becomes getLocale("en", "US", null); tokens after the third are dropped.
        String[] entries = value.split("_");
        return getLocale(
                (entries.length > 0 ? entries[0] : null),
                (entries.length > 1 ? entries[1] : null),
                (entries.length > 2 ? entries[2] : null));
    }

    /**
     * An unsupported locale leaves the current one in place; otherwise the thread's locale is
     * swapped for the call and restored in finally, even if toString throws.
     */
    public static String toString(Object object, Locale locale) {
        LocaleManager localeManager = LocaleManager.get();
        if (!localeManager.isSupportedLocale(locale)) {
            return object.toString();
        }
        Locale originalLocale = localeManager.getCurrentLocale();
        try {
            localeManager.setCurrentLocale(locale);
            return object.toString();
        } finally {
            localeManager.setCurrentLocale(originalLocale);
        }
    }
    public static String getDisplayName(Locale locale) {
        return Objects.isNull(locale) ? null : locale.getDisplayName(LocaleManager.get().getCurrentLocale());
    }
}
