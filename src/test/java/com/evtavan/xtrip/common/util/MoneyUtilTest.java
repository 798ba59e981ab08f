/*
 * Checks that MoneyUtil.money2str spells amounts in Russian words and that its five-argument form
 * with both flags true writes kopecks as two digits. An unknown currency code must throw
 * IllegalArgumentException.
 */
package com.evtavan.xtrip.common.util;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class MoneyUtilTest {

    @Test
    public void moneyInRussianWords() {
        Assert.assertEquals("одна тысяча двести двадцать один рубль пять копеек",
                MoneyUtil.money2str(new Locale("ru"), "RUB", 1221.05));
        Assert.assertEquals("две тысячи два рубля 02 копейки",
                MoneyUtil.money2str(new Locale("ru", "RU"), "RUB", 2002.02, true, true));
        // Cents that round up to a whole unit carry into it.
        Assert.assertEquals("два рубля 00 копеек",
                MoneyUtil.money2str(new Locale("ru", "RU"), "RUB", 1.999, true, true));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedCurrency() {
        MoneyUtil.money2str(new Locale("ru"), "XXX", 1);
    }
}
