/*
 * Checks that CollectionUtil.equals with its third argument true ignores order but still counts
 * how often each element occurs.
 */
package com.evtavan.xtrip.common.util;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class CollectionUtilTest {

    @Test
    public void equalsIgnoringOrderCountsDuplicates() {
        Assert.assertTrue(CollectionUtil.equals(Arrays.asList("a", "b", "a"), Arrays.asList("a", "a", "b"), true));
        Assert.assertFalse(CollectionUtil.equals(Arrays.asList("a", "a", "b"), Arrays.asList("a", "b", "b"), true));
    }
}
