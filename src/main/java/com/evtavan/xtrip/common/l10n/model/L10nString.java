/*
 * Holds one text per Locale and converts that map to and from a single string of alternating
 * locale and text tokens separated by "||", such as "||en_US_||hello||ru__||hi". setStringValue
 * parses this form through fromLocalizableString and fromLocaleString, and getStringValue builds
 * it through toLocalizableString and toLocaleString. toString picks a value using the loose rules
 * of L10nStringHelper. Equality, hashing and cloning all depend on the locale map alone.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Localized string.
 *
 */
public class L10nString implements Serializable, XCloneable, LocaleString {

    private static final long serialVersionUID = -4714053822625685102L;

    /**
     * The values.
     */
    private final Map<Locale, String> values = new HashMap<Locale, String>();

    /**
     * Returns the localized strings values corresponding to localization string.
     *
     * @return localized values
     */
    public Map<Locale, String> getValues() {
        return values;
    }

    /**
     * Sets the string value.
     *
     * @param value
     */
    public void setStringValue(String value) {
        // Clearing first makes this a replacement rather than a merge; a blank value leaves the
        // map empty.
        values.clear();
        values.putAll(fromLocalizableString(value));
    }
    
    /**
     * Returns string representing localization list. For example, the list would contain such elements: [Locale ru, String "привет"], [Locale en,
     * String "hello"].
     *
     * @return localization string
     */
    public String getStringValue() {
        return toLocalizableString(values);
    }

    /**
     * Returns the result string, localized for the current locale.
     *
     * @return string value
     */
    @Override
    public String toString() {
        // Without a published LocaleManager the locale stays null, and the loose lookup then falls
        // back to the Locale.ROOT value or to the first non-blank one.
        Locale locale = null;
        if (Environment.isPublished(LocaleManager.class)) {
            locale = LocaleManager.get().getCurrentLocale();
        }
        return toString(locale);
    }

    /**
     * Returns the result string, localized for passed locale.
     *
     * @param loc
     * @return string value
     */
    @Override
    public String toString(Locale loc) {
        return L10nStringHelper.getValue(this, loc, false);
    }
    
    private Map<Locale, String> fromLocalizableString(String value) {
        if (TextUtil.isBlank(value)) {
            return Collections.emptyMap();
        }
        Map<Locale, String> values = new HashMap<>();
        // Text without "||" is stored whole under Locale.ROOT, so "hello" becomes {ROOT=hello}.
        if (!Pattern.compile("\\|\\|").matcher(value).find()) {
            values.put(Locale.ROOT, value);
        } else {
            // For "||en_US_||hello||ru__||hi", split yields "", "en_US_", "hello", "ru__", "hi";
            // the leading blank token is skipped on its own, after which i moves two steps for
            // each stored pair.
            String[] tokens = value.split("\\|\\|");
            for (int i = 0; i < tokens.length; i++) {
                // A final token with no following partner is dropped.
                if (i + 1 >= tokens.length) {
                    continue;
                }
                if (TextUtil.isBlank(tokens[i]) || TextUtil.isBlank(tokens[i + 1])) {
                    continue;
                }
                values.put(fromLocaleString(tokens[i]), tokens[i + 1]);
                i++;

            }
        }
        return values;
    }

    /**
     * Returns null for an empty map but an empty string when every entry is skipped; the pair
     * order follows HashMap iteration and is not fixed.
     */
    private String toLocalizableString(Map<Locale, String> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Locale, String> entry : values.entrySet()) {
            Locale locale = entry.getKey();
            String value = entry.getValue();
            if (locale == null || TextUtil.isBlank(value)) {
                continue;
            }
            stringBuilder.append("||").append(toLocaleString(locale)).append("||").append(value);
        }
        return stringBuilder.toString();
    }

    /**
     * split drops trailing empty strings, so "en_US_" gives en_US, "ru__" gives ru, and "__" gives
     * no entries and maps back to Locale.ROOT.
     */
    private Locale fromLocaleString(String localeString) {
        String[] entries = localeString.split("_");
        if (entries.length > 2) {
            return new Locale(entries[0], entries[1], entries[2]);
        } else if (entries.length > 1) {
            return new Locale(entries[0], entries[1], "");
        } else if (entries.length > 0) {
            return new Locale(entries[0], "", "");
        } else {
            return Locale.ROOT;
        }
    }

    /**
     * Both separators are always written, so en gives "en__" and Locale.ROOT gives "__", the form
     * that fromLocaleString reads back.
     */
    private String toLocaleString(Locale locale) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtil.isBlank(locale.getLanguage())) {
            stringBuilder.append(locale.getLanguage());
        }
        stringBuilder.append("_");
        if (!TextUtil.isBlank(locale.getCountry())) {
            stringBuilder.append(locale.getCountry());
        }
        stringBuilder.append("_");
        if (!TextUtil.isBlank(locale.getVariant())) {
            stringBuilder.append(locale.getVariant());
        }
        return stringBuilder.toString();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        L10nString other = (L10nString) obj;
        if (values == null) {
            if (other.values != null)
                return false;
        } else if (!values.equals(other.values))
            return false;
        return true;
    }

    /**
    *
    * @param newUids
    * @param uids
    * @return the clone
    */
    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
       L10nString clone = new L10nString();
       // Locale and String are immutable, so sharing the entries still gives the clone a map of
       // its own.
       clone.values.putAll(values);
       return clone;
    }
}
