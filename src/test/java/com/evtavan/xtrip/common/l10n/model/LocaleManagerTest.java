/*
 * Checks that a LocaleManager returns format data for registered locales, matched by language, and
 * refuses unregistered ones with IllegalArgumentException.
 */
package com.evtavan.xtrip.common.l10n.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class LocaleManagerTest {

    @Test
    public void registeredLocalesGiveTheirFormatsAndOthersAreRefused() {
        LocaleManager manager = new LocaleManager();
        manager.registerSupportedLocale(new Locale("ru", "RU"));
        manager.registerSupportedLocale(Locale.ENGLISH);
        // GregorianCalendar months are zero-based, so 2 is March, shown as 03 in the expected
        // text.
        Date date = new GregorianCalendar(2024, 2, 5, 14, 30).getTime();
        LocaleData ru = manager.getLocaleData(new Locale("ru"));
        Assert.assertEquals("05.03.2024 14:30", ru.getDateTimeFormat().format(date));
        // 1234.565 is an exact decimal tie, and the expected .57 rounds it up; half-even rounding
        // would give .56.
        Assert.assertEquals("1 234,57", ru.getPriceFormat().format(new BigDecimal("1234.565")));
        Assert.assertNotNull(ru.getIcon());
        LocaleData en = manager.getLocaleData(Locale.US);
        Assert.assertEquals("1,234.57", en.getPriceFormat().format(new BigDecimal("1234.565")));
        try {
            manager.getLocaleData(Locale.GERMAN);
            Assert.fail();
        } catch (IllegalArgumentException e) {
            Assert.assertEquals("unsupported locale de", e.getMessage());
        }
    }
}
