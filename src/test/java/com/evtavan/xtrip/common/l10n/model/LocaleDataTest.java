/*
 * Checks that the price format built from a pattern and a Russian locale groups thousands and
 * rounds half up to two decimals.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.MiscUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

public class LocaleDataTest {
    @Test
    public void whenGetPriceFormatThenReturnPriceWithRoundHalfUp() {
        LocaleData localeData  = new LocaleData();
        Locale value =  new Locale("RU");
        localeData.setLocale(value);
        localeData.setPriceFormatPattern("#,##0.00");

        DecimalFormat fmt = localeData.getPriceFormat();

        BigDecimal value1 = BigDecimal.valueOf(3677.79);
        Assert.assertThat(fmt.format(value1), CoreMatchers.is("3 677,79"));
        BigDecimal value2 = BigDecimal.valueOf(14098.195);
        Assert.assertThat(fmt.format(value2), CoreMatchers.is("14 098,20"));
        // The inputs add to 17775.985, where half-up rounding gives ,99 and half-even would give
        // ,98, so this assertion tells the two modes apart.
        BigDecimal value3 = MiscUtil.sum(value1, value2);
        Assert.assertThat(fmt.format(value3), CoreMatchers.is("17 775,99"));
    }
}
