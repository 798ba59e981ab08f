/*
 * Checks the Russian converter's abbreviated currency output for 11.52 RUB. The integer part is
 * spelled out in words, while the 52 fractional units stay as digits after a shortened unit name.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.UnsupportedCurrencyException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

public class RussiaNumber2WordsConverterTest {
    @Test
    public void shortNameAbbreviatesCurrencyDesignations() throws UnsupportedCurrencyException {
        RussiaNumber2WordsConverter russian = new RussiaNumber2WordsConverter();
        // Six arguments go in: the amount, the currency code and four flags. Only the last is
        // true, and the test name ties it to the abbreviated designations.
        Assert.assertEquals("одиннадцать руб. 52 коп.", russian.toCurrencyWords(BigDecimal.valueOf(11.52), "RUB", false, false, false, true));
    }
}
