/*
 * Reads order.rest.xml into a RestMetaRegistry and checks DTO entities with their parent, optional
 * properties and maps. It also checks enum items with their values, and services with operations,
 * groups, localized texts and documentation handlers.
 */
package com.evtavan.xtrip.common.meta.rest;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class RestMetaRegistryTest {

    @Test
    public void registersEntitiesEnumsAndServiceOperations() throws Exception {
        RestMetaRegistry registry = new RestMetaRegistry();
        registry.register(getClass().getResource("order.rest.xml"));
        RestEntityType order = registry.getEntities().get("r.OrderDto");
        Assert.assertEquals("r.BaseDto", order.getExtendsId());
        Assert.assertTrue(order.getProperties().get("color").isOptional());
        Assert.assertEquals("big-decimal", order.getMaps().get("totals").getValueType());
        // An enum item carries a list of values; OPEN has the single value open.
        Assert.assertEquals(Arrays.asList("open"), registry.getEnums().get("r.Status").getItems().get("OPEN").getValues());

        RestService orders = registry.getServices().get("orders");
        RestServiceOperation op = orders.getOperations().get("getOrder");
        Assert.assertEquals("GET", op.getMethod());
        // The result descriptor names the DTO type the operation returns.
        Assert.assertEquals("r.OrderDto", op.getResultDescriptor().getTypeId());
        Assert.assertTrue(orders.getGroups().containsKey("main"));
        // a text without lang serves every language; a tagged one only its own
        Assert.assertEquals("Orders", RestMetaRegistryHelper.joinStrings(" ", orders.getTitle(), "en"));
        Assert.assertEquals("Order service", RestMetaRegistryHelper.joinStrings(" ", orders.getDocumentation(), "en"));
        // With no text usable for de, joinStrings returns an empty string rather than null.
        Assert.assertEquals("", RestMetaRegistryHelper.joinStrings(" ", orders.getTitle(), "de"));
    }

    @Test
    public void docHandlerComesFromTheServiceElseTheStandardOne() throws Exception {
        RestMetaRegistry registry = new RestMetaRegistry();
        registry.register(getClass().getResource("order.rest.xml"));
        // A handler named on the service wins. The orders service gets the standard generator's
        // class name instead.
        Assert.assertEquals("x.AdminDocs", registry.getServices().get("admin").getDocHandler());
        Assert.assertEquals("com.evtavan.xtrip.server.model.rest.standard.StandardDocGenerator",
                registry.getServices().get("orders").getDocHandler());
    }
}
