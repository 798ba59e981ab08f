/*
 * Contract for turning a luggage count and unit type code into words.
 */
package com.evtavan.xtrip.common.l10n.model;

public interface LuggageInfo2WordsConverter {
    public String toLuggageUnitWords(Integer number, String unitTypeCode);
}
