/*
 * Checks plain number spelling, the reported locale, and RUR currency phrasing in full and short
 * forms, including a zero fraction printed as digits.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.UnsupportedCurrencyException;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;

public class EnglishNumber2WordsConverterTest {

	@Test
	public void toNumberWordsReturnsCorrectText() {
		EnglishNumber2WordsConverter objectUnderTest = new EnglishNumber2WordsConverter();
		Assert.assertEquals("one", objectUnderTest.toNumberWords(BigDecimal.ONE));
		Assert.assertEquals("eleven thousand two hundred thirty-five", objectUnderTest.toNumberWords(BigDecimal.valueOf(11235)));
		Assert.assertEquals("one thousand", objectUnderTest.toNumberWords(BigDecimal.valueOf(1000)));
	}
	
	@Test
	public void getLocaleReturnsCorrectLocale() {
		EnglishNumber2WordsConverter objectUnderTest = new EnglishNumber2WordsConverter();
		Assert.assertEquals("en", objectUnderTest.getLocale().getLanguage());
	}
	
	@Test
	public void toCurrencyWordsReturnsCorrectResults() throws UnsupportedCurrencyException {
		EnglishNumber2WordsConverter objectUnderTest = new EnglishNumber2WordsConverter();
		// The three false flags keep both parts and print the fraction as digits; only the last
		// flag switches between full and short names.
		Assert.assertEquals("eleven Russian Rubles 52 kopecks", objectUnderTest.toCurrencyWords(BigDecimal.valueOf(11.52), "RUR", false, false, false, false));
		Assert.assertEquals("eleven rub. 52 kop.", objectUnderTest.toCurrencyWords(BigDecimal.valueOf(11.52), "RUR", false, false, false, true));	
		// BigDecimal.valueOf(1000.00) gives 1000.0, which rounds to "1000.00"; the zero fraction
		// still appears as "00" because ignoreZeroFraction is false.
		Assert.assertEquals("one thousand rub. 00 kop.", objectUnderTest.toCurrencyWords(BigDecimal.valueOf(1000.00), "RUR", false, false, false, true));	
	}
}
