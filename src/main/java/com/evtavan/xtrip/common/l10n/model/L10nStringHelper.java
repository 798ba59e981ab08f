package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.LocaleUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Localized string helper.
 *
 */
public final class L10nStringHelper {

    /**
     * Clears the value for passed locale.
     *
     * @param locale
     */
    public static void clearValue(L10nString localizationString, Locale locale) {
        // Must normalize like setValue so it removes the key setValue wrote.
        localizationString.getValues().remove(LocaleUtil.createNormalizedLocale(locale));
    }
    
    /**
     * Copies the values from source map.
     *
     * @param source
     * @param target
     */
    public static void copy(L10nString source, L10nString target) {
        // The target is cleared first, so passing the same instance as both source and target
        // leaves it empty.
        target.getValues().clear();
        target.getValues().putAll(source.getValues());
    }
    
    /**
     * Sets the value for passed locale.
     *
     * @param value
     * @param locale 
     */
    public static void setValue(L10nString localizationString, String value, Locale locale) {
        localizationString.getValues().put(LocaleUtil.createNormalizedLocale(locale), value);
    }
    
    /**
     * Returns the value for the locale specified.
     *
     * @param locale
     * @param strict - whether strict rules should be used to find value (must match language code strictly)
     * @return L10nString value
     */
    public static String getValue(L10nString localizationString, Locale locale, boolean strict) {
        return strict ? getValueStrict(localizationString, locale) : getValueLoose(localizationString, locale);
    }

    /**
     * Сначала ищем поиск по языку и стране, если не находим, то
     * ищем только по языку.
     *
     * @param locale
     * @return value
     */
    private static String getValueStrict(L10nString localizationString, Locale locale) {
        if (localizationString == null || locale == null) {
            return null;
        }
        if (localizationString.getValues().isEmpty()) {
            return null;
        }
        // An exact key is returned as stored, even when its value is blank or null.
        if (localizationString.getValues().containsKey(locale)) {
            return localizationString.getValues().get(locale);
        }
        // Otherwise the first entry with the same language, in HashMap order, so another country
        // of that language qualifies. Root entries have an empty language and never match a
        // non-empty one.
        return localizationString
                .getValues()
                .entrySet()
                .stream()
                .filter(entry -> (entry.getKey() != null && TextUtil.isSame(locale.getLanguage(), entry.getKey().getLanguage())))
                .map(Map.Entry::getValue)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
    
    /**
     * Первоначально ищем с указанной страной, если не находим, то только с языком, далее берем первый из определенных, затем просто первое
     * непустое значение.
     *
     * @param locale
     * @return value
     */
    private static String getValueLoose(L10nString localizationString, Locale locale) {
        if (localizationString == null) {
            return null;
        }
        if (localizationString.getValues().isEmpty()) {
            return null;
        }
        // Fallback order: exact locale, same language, Locale.ROOT, then any non-blank value.
        // Example: with ru and en values, en_US gets the en value.
        String value = localizationString.getValues().get(locale);
        if (TextUtil.isBlank(value)) {
            // A null locale skips this step.
            value = localizationString
                    .getValues()
                    .entrySet()
                    .stream()
                    .filter(entry -> (entry.getKey() != null && locale != null && TextUtil.isSame(locale.getLanguage(), entry.getKey()
                            .getLanguage())))
                    .map(Map.Entry::getValue)
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
        }
        if (TextUtil.isBlank(value)) {
            value = localizationString.getValues().get(Locale.ROOT);
        }
        if (TextUtil.isBlank(value)) {
            // The last resort takes the first non-blank value in HashMap order, not in insertion
            // order.
            for (String val : localizationString.getValues().values()) {
                if (TextUtil.isBlank(val)) {
                    continue;
                }
                value = val;
                break;
            }
        }
        return value;
    }
    
    /**
     * Возвращает английскую версию L10nString.
     *
     * @param str
     * @return английское значение
     */
    public static String getEnglishValue(L10nString str) {
        if (str == null) {
            return null;
        }
        // Loose lookup, so without an English entry this returns the root or any other non-blank
        // value.
        return getValueLoose(str, LocaleUtil.LOCALE_EN);
    }
    
    /**
     * Returns the value for default locale.
     *
     * @return text representation of this class using default locale
     */
    public static String getValue(L10nString localizationString) {
        if (localizationString == null) {
            return "";
        }
        String res = localizationString.toString();
        // Never returns null: null or blank text becomes "".
        return TextUtil.isBlank(res) ? "" : res;
    }
    
    /**
     * Returns the value for the specified locale.
     *
     * @param locale
     * @return text representation of this class using specified locale
     */
    public static String getValue(L10nString localizationString, Locale locale) {
        if (localizationString == null) {
            return "";
        }
        String res = localizationString.toString(locale);
        return TextUtil.isBlank(res) ? "" : res;
    }
}
