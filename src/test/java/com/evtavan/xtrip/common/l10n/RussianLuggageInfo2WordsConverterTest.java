/*
 * Checks that the Russian luggage converter picks the noun form for pieces by quantity: 1 and 21
 * take one form, 2 another, 0 and 11 a third, and the kg unit gives null.
 */
package com.evtavan.xtrip.common.l10n;

import org.junit.Assert;
import org.junit.Test;

public class RussianLuggageInfo2WordsConverterTest {

    @Test
    public void luggageUnitsAreDeclinedByQuantity() {
        RussianLuggageInfo2WordsConverter converter = new RussianLuggageInfo2WordsConverter();
        Assert.assertEquals("место", converter.toLuggageUnitWords(1, "PC"));
        Assert.assertEquals("места", converter.toLuggageUnitWords(2, "PC"));
        Assert.assertEquals("мест", converter.toLuggageUnitWords(0, "PC"));
        Assert.assertEquals("мест", converter.toLuggageUnitWords(11, "PC"));
        Assert.assertEquals("место", converter.toLuggageUnitWords(21, "PC"));
        Assert.assertNull(converter.toLuggageUnitWords(2, "kg"));
    }
}
