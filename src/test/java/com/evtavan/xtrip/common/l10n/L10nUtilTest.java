/*
 * Checks the language fallback: a value stored under plain "ru" is found for the "ru", "RU"
 * locale, which has no exact entry.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.L10nString;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class L10nUtilTest {

	@Test
	public void testFindTranslation() {
		L10nString l10n = new L10nString();
		l10n.getValues().put(new Locale("ru"), "проба");
		Locale locale = new Locale("ru", "RU");
		Assert.assertEquals("проба", L10nUtil.findTranslation(l10n, locale));
	}
}
