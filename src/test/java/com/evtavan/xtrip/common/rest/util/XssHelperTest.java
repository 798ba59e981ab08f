/*
 * Tests XssHelper.strip. Null input and whitespace-only input come back unchanged, and script
 * elements are removed whether written raw or entity-escaped.
 */
package com.evtavan.xtrip.common.rest.util;

import org.junit.Assert;
import org.junit.Test;

public class XssHelperTest {

    @Test
    public void escape() {
        Assert.assertEquals( null, XssHelper.get().strip( null ));
        Assert.assertEquals( " \n", XssHelper.get().strip( " \n" ));
        // The text on either side of the removed script element joins directly, giving "ab".
        Assert.assertEquals( "ab", XssHelper.get().strip( "a<script>alert(\"preved\")</script>b" ));
        Assert.assertEquals( "ab", XssHelper.get().strip( "a&lt;script&gt;alert(\"preved\")&lt;/script&gt;b" ));
        // Other escaped text stays escaped.
        Assert.assertEquals( "a &lt;b&gt; AT&amp;T", XssHelper.get().strip( "a &lt;b&gt; AT&amp;T" ));
    }

}
