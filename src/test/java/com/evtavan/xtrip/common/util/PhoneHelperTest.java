/*
 * Checks that PhoneHelper.getCorrectNumber turns a leading 8 into 7 and code 095 into 495 and
 * removes punctuation. A malformed number must give null.
 */
package com.evtavan.xtrip.common.util;

import org.junit.Assert;
import org.junit.Test;

public class PhoneHelperTest {

    @Test
    public void phoneNormalised() {
        Assert.assertEquals(new PhoneNumber("7", "495", "1234567", "12"),
                PhoneHelper.getCorrectNumber("8", "(095)", "123-45-67", "12"));
        Assert.assertEquals("+7(495)1234567", PhoneHelper.getCorrectNumber("+7", "495", "1234567", null).toString());
    }

    @Test
    public void malformedNumber() {
        Assert.assertNull(PhoneHelper.getCorrectNumber(null, null, "abc", null));
    }
}
