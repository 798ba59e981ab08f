/*
 * Checks that an L10nString serialized to one string and read back equals the original and still
 * resolves values by locale or language. It also checks that a Russian full name split into its
 * parts is rebuilt with initials.
 */
package com.evtavan.xtrip.common.l10n.model;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class L10nStringTest {

    private static final Locale RU = new Locale("ru", "RU");

    @Test
    public void storedValuesAreReadBackByLocaleAndLanguage() {
        L10nString source = new L10nString();
        L10nStringHelper.setValue(source, "привет", RU);
        L10nStringHelper.setValue(source, "hello", Locale.ENGLISH);
        L10nString stored = new L10nString();
        stored.setStringValue(source.getStringValue());
        Assert.assertEquals(source, stored);
        // Stored under ru_RU, the value is still found for the bare language ru.
        Assert.assertEquals("привет", stored.toString(new Locale("ru")));
        Assert.assertEquals("hello", L10nStringHelper.getValue(stored, Locale.US, true));
        // A language with no stored value gets no fallback: German gives null.
        Assert.assertNull(L10nStringHelper.getValue(stored, Locale.GERMAN, true));
    }

    @Test
    public void fullNameSplitsWithoutSecondNameSupport() {
        final L10nString last = new L10nString(), first = new L10nString(), middle = new L10nString();
        // Anonymous name backed by three empty strings, which splitFullName fills in place.
        PersonalLocalizableName name = new PersonalLocalizableName() {
            public L10nString getLastName() { return last; }
            public L10nString getFirstName() { return first; }
            public L10nString getMiddleName() { return middle; }
        };
        PersonalLocalizableNameUtil.splitFullName("Иванов Иван Петрович", name, RU);
        Assert.assertEquals("Иванов И. П.", PersonalLocalizableNameUtil.buildFullName(name, true, RU, true));
    }
}
