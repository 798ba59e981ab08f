/*
 * Checks that UiMetaRegistry accepts a full UI file and refuses one whose root element it does not
 * know, with an Xeption message naming both the element and the file.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.model.Xeption;

import org.junit.Assert;
import org.junit.Test;

public class UiMetaRegistryTest {

    /**
     * The first test has no assertion: it passes as long as register throws nothing.
     */
    @Test
    public void registersContainersWidgetsModelsAndLabels() throws Exception {
        // grid and nested simple container, action box, shared table box, models and a label
        new UiMetaRegistry().register(getClass().getResource("order.ui.xml"));
    }

    @Test
    public void unknownRootElementIsRefused() throws Exception {
        try {
            new UiMetaRegistry().register(getClass().getResource("bad.ui.xml"));
            Assert.fail();
        } catch (Xeption e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("no-such-box"));
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("bad.ui.xml"));
        }
    }
}
