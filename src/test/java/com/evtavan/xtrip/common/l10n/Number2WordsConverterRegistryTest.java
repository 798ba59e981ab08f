/*
 * Fills a converter registry with the Russian configurator and checks amount spelling. It covers a
 * Russian converter for rubles and other currencies, an English one for US dollars, a null lookup
 * for an unconfigured pair, and an exception for an unknown currency code.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.Number2WordsConverter;
import com.evtavan.xtrip.common.l10n.model.Number2WordsConverterRegistry;
import com.evtavan.xtrip.common.l10n.model.UnsupportedCurrencyException;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class Number2WordsConverterRegistryTest {

    @Test
    public void configuredRegistrySpellsAmountsInRussianAndEnglish() throws UnsupportedCurrencyException {
        Number2WordsConverterRegistry registry = new Number2WordsConverterRegistry();
        new RussiaNumber2WordsConverterRegistryConfigurator().configure(registry);
        Number2WordsConverter ru = registry.findConverter(new Locale("ru", "RU"), "RUB");
        // Number words drop the fraction without rounding: 11235.99 is spelled as 11235.
        Assert.assertEquals("одиннадцать тысяч двести тридцать пять", ru.toNumberWords(new BigDecimal("11235.99")));
        // The word forms agree with each unit: one ruble in the masculine, one kopeck in the
        // feminine. With the last flag false, as on the next line, the kopecks appear as the
        // digits 00 instead.
        Assert.assertEquals("один рубль одна копейка", ru.toCurrencyWords(new BigDecimal("1.01"), "RUB", false, false, true));
        Assert.assertEquals("две тысячи два рубля 00 копеек", ru.toCurrencyWords(new BigDecimal("2002"), "RUB", false, false, false));
        Assert.assertEquals("ноль руб. 50 коп.", ru.toCurrencyWords(new BigDecimal("0.5"), "RUB", false, false, false, true));
        Assert.assertEquals("двадцать один миллион евро", ru.toCurrencyWords(new BigDecimal("21000000"), "EUR", false, true, false));
        Assert.assertEquals("одна словацкая крона один геллер", ru.toCurrencyWords(new BigDecimal("1.01"), "SKK", false, false, true));
        // Zero with these flags gives an empty string rather than a spelled-out zero.
        Assert.assertEquals("", ru.toCurrencyWords(BigDecimal.ZERO, "RUB", true, true, false));
        Number2WordsConverter en = registry.findConverter(Locale.US, "USD");
        Assert.assertEquals("two United States dollars five cents", en.toCurrencyWords(new BigDecimal("2.05"), "USD", false, false, true));
        // findConverter returns null when no converter fits, while an unsupported currency passed
        // to a found converter throws.
        Assert.assertNull(registry.findConverter(Locale.ENGLISH, "SKK"));
        Assert.assertTrue(registry.isSupportedCurrency(new Locale("ru", "RU"), "RUB"));
        try {
            ru.toCurrencyWords(BigDecimal.ONE, "XYZ", false, false, false);
            Assert.fail();
        } catch (UnsupportedCurrencyException e) {
            Assert.assertEquals("Currency XYZ is not supported", e.getMessage());
        }
    }
}
