/*
 * Checks US Department of State transliteration, where Щ becomes Shch and Ж becomes Zh.
 */
package com.evtavan.xtrip.common.util;

import org.junit.Assert;
import org.junit.Test;

public class TranslitUtilTest {

    @Test
    public void russianTextTransliterated() {
        Assert.assertEquals("Shchukin Zhenya",
                TranslitUtil.cyr2lat("Щукин Женя", TranslitUtil.TranslitRules.US_DEPARTMENT_OF_STATE));
    }
}
