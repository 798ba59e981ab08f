/*
 * Looks up localized text. findTranslation picks a value from an L10nString's locale map by exact
 * locale and otherwise by any entry with the same language. The toString overloads render a
 * LocaleString, using a default when the string is null.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.l10n.model.LocaleString;

import java.util.Locale;
import java.util.Map;

public class L10nUtil {

    /**
     * Returns null when the map is empty or no entry shares the language. With several
     * same-language entries, the first one met in the map's iteration order wins.
     */
    public static String findTranslation(L10nString l10n, Locale locale) {
        String result = null;
        Map<Locale, String> map = l10n.getValues();
        if (!map.isEmpty()) {
            result = map.get(locale);
            if (result == null) {
                // fall back to any entry with the same language
                String lang = locale.getLanguage();
                for (Map.Entry<Locale, String> x : map.entrySet()) {
                    String l = x.getKey().getLanguage();
                    if (lang.equals(l)) {
                        result = x.getValue();
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String toString(LocaleString string, Locale locale) {
        return toString(string, locale, "null");
    }

    public static String toString(LocaleString string, Locale locale, String def) {
        // A null string gives def; a null locale falls back to the locale-free toString. The
        // two-argument overload passes the literal "null" as def.
        return string == null ? def : locale == null ? string.toString() : string.toString(locale);
    }
}
