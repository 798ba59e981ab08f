/*
 * Joins the localized parts of a PersonalLocalizableName into one display string for a locale, and
 * splits a whitespace-separated string back into those parts. Both directions use the order last,
 * first, second, middle. Both read or write each part's value for the given locale through
 * L10nStringHelper.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Locale;

/**Утилиты для работы с {@link PersonalLocalizableName}.*/
public final class PersonalLocalizableNameUtil {

    public static String buildFullName(PersonalLocalizableName personalName, Locale locale, boolean strict) {
        return buildFullName(personalName, false, locale, strict);
    }

    /**
     * Blank parts are skipped and the rest are trimmed and joined by single spaces. With
     * useInitials, every part except the last name becomes its first character plus a dot, e.g.
     * Smith, John, Paul gives "Smith J. P.". A null name gives an empty string.
     */
    public static String buildFullName(PersonalLocalizableName personalName, boolean useInitials, Locale locale, boolean strict) {
        if (personalName == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        String lastName = L10nStringHelper.getValue(personalName.getLastName(), locale, strict);
        String firstName = L10nStringHelper.getValue(personalName.getFirstName(), locale, strict);
        String secondName = L10nStringHelper.getValue(personalName.getSecondName(), locale, strict);
        String middleName = L10nStringHelper.getValue(personalName.getMiddleName(), locale, strict);
        if (!TextUtil.isBlank(lastName)) {
            result.append(lastName.trim());
        }
        if (!TextUtil.isBlank(firstName)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(useInitials ? firstName.trim().charAt(0) + "." : firstName.trim());
        }
        if (!TextUtil.isBlank(secondName)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(useInitials ? secondName.trim().charAt(0) + "." : secondName.trim());
        }
        if (!TextUtil.isBlank(middleName)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(useInitials ? middleName.trim().charAt(0) + "." : middleName.trim());
        }
        return result.toString();
    }


    public static void splitFullName(String fullName, PersonalLocalizableName personalName,
                                     Locale locale) {
        // All parts are cleared for the locale first, so blank input leaves the name empty and
        // fewer tokens never keep stale values. The second name is cleared only when the object
        // provides one.
        L10nStringHelper.setValue(personalName.getLastName(), "", locale);
        L10nStringHelper.setValue(personalName.getFirstName(), "", locale);
        L10nStringHelper.setValue(personalName.getMiddleName(), "", locale);
        if (personalName.getSecondName() != null) {
            L10nStringHelper.setValue(personalName.getSecondName(), "", locale);
        }
        if (TextUtil.isBlank(fullName)) {
            return;
        }
        // Tokens are assigned by count: one is the last name; two add the first name; three add
        // the middle name; four put the third token in the second name and the fourth in the
        // middle name.
        String[] arr = fullName.trim().split("\\s+");
        if (arr.length == 0) {
            L10nStringHelper.setValue(personalName.getLastName(), fullName.trim(), locale);
        } else if (arr.length == 1) {
            L10nStringHelper.setValue(personalName.getLastName(), arr[0].trim(), locale);
        } else if (arr.length == 2) {
            L10nStringHelper.setValue(personalName.getLastName(), arr[0].trim(), locale);
            L10nStringHelper.setValue(personalName.getFirstName(), arr[1].trim(), locale);
        } else if (arr.length == 3) {
            L10nStringHelper.setValue(personalName.getLastName(), arr[0].trim(), locale);
            L10nStringHelper.setValue(personalName.getFirstName(), arr[1].trim(), locale);
            L10nStringHelper.setValue(personalName.getMiddleName(), arr[2].trim(), locale);
        } else if (arr.length == 4) {
            L10nStringHelper.setValue(personalName.getLastName(), arr[0].trim(), locale);
            L10nStringHelper.setValue(personalName.getFirstName(), arr[1].trim(), locale);
            // Without a second-name object, the third of four tokens is not stored.
            if (personalName.getSecondName() != null) {
                L10nStringHelper.setValue(personalName.getSecondName(), arr[2].trim(), locale);
            }
            L10nStringHelper.setValue(personalName.getMiddleName(), arr[3].trim(), locale);
        } else {
            // With five or more tokens, after the last and first names all the rest join into the
            // middle name, e.g. "A B C D E" gives middle name "C D E".
            StringBuilder middleName = new StringBuilder();
            for (int i = 2; i < arr.length; i++) {
                if (middleName.length() > 0) {
                    middleName.append(" ");
                }
                middleName.append(arr[i].trim());
            }
            L10nStringHelper.setValue(personalName.getLastName(), arr[0].trim(), locale);
            L10nStringHelper.setValue(personalName.getFirstName(), arr[1].trim(), locale);
            L10nStringHelper.setValue(personalName.getMiddleName(), middleName.toString(), locale);
        }
    }


}
