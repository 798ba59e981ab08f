/*
 * Checks that help links are read from a resource folder next to the test class: a known topic
 * gets its own URL, and an unknown topic falls back to the index page.
 */
package com.evtavan.xtrip.common.help;

import org.junit.Assert;
import org.junit.Test;

public class HelpManagerTest {

    @Test
    public void linksReadFromFolder() throws Exception {
        HelpManager manager = new HelpManager();
        manager.registerResource(HelpManagerTest.class.getResource("helpfiles"));
        Assert.assertEquals("http://help.example/booking", manager.getUrl("booking").toString());
        Assert.assertEquals("http://help.example/index", manager.getUrl("unknown").toString());
    }
}
