package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.model.Xeption;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class UiMetaRegistryTest {

    @Test
    public void registersContainersWidgetsAndModelsWithTheirSources() throws Exception {
        UiMetaRegistry registry = new UiMetaRegistry();
        URL url = getClass().getResource("order.ui.xml");
        registry.register(url);

        Assert.assertEquals(Arrays.asList("orderForm", "linesBox"), Arrays.asList(registry.getContainers().keySet().toArray()));
        UiGridContainer form = (UiGridContainer) registry.getContainers().get("orderForm");
        Assert.assertEquals("a.OrderForm", form.getModel().getClassName());
        Assert.assertEquals("String", form.getModel().getFields().get("number").getType());
        Assert.assertEquals(Arrays.asList(url), registry.getSources(form));
        Assert.assertEquals(Arrays.asList(url), registry.getSources(form.getModel()));
        Assert.assertEquals("Order number", form.getCells().get(0).getCaption().toString(Locale.ENGLISH));

        UiSimpleContainer lines = (UiSimpleContainer) registry.getContainers().get("linesBox");
        Assert.assertEquals(Arrays.asList(url), registry.getSources(lines));
        Assert.assertTrue(lines.getElements().get(0) instanceof UiWidgetActionBox);
        UiWidgetTableBox table = (UiWidgetTableBox) registry.getWidgets().get("linesTable");
        Assert.assertSame(table, lines.getElements().get(1));
        Assert.assertEquals("a.LineRow", table.getModel().getClassName());
        Assert.assertEquals(Arrays.asList(url), registry.getSources(table.getModel()));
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
