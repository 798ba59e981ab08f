/*
 * Unit tests for Multikey equality, both directly and when used as a HashMap key.
 */
package com.evtavan.xtrip.common.util;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TestMultikey {

    @Test
    public void testEqualsObject() {
        Multikey<String> t = new Multikey<>(null, "123");
        Assert.assertFalse(t.equals(null));
        Assert.assertFalse(t.equals(new Multikey<>("123")));
        Assert.assertFalse(t.equals(new Multikey<>(null, "456")));
        Assert.assertTrue(t.equals(new Multikey<>(null, "123")));
        // The assertions here fix the expected rule: keys with the same number of parts are equal
        // when their last parts match, even if earlier parts differ or are null. Keys with a
        // different number of parts, or a different last part, are not equal.
        Assert.assertTrue(t.equals(new Multikey<>("456", "123")));
    }

    @Test
    public void testEqualsObject2() {
        Map<Multikey<String>, String> map = new HashMap<>();
        Multikey<String> key1 = new Multikey<>("MTEzMDU0OSE5NTAwMDAxKzEzNzQyODYrMTMxMTg1Mysy", "NDgzNzUyMg==");
        Multikey<String> key2 = new Multikey<>("Zm9v", "NDgzNzUyMg==");

        map.put(key1, "ok");
        // Looking up key2 finds the entry stored under key1, so equal Multikey instances must also
        // produce equal hash codes.
        Assert.assertEquals("ok", map.get(key2));
    }

}
