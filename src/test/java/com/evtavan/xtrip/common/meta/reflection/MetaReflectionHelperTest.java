/*
 * Maps meta and REST type ids to Java type names for introspection, using only the registries
 * passed in, so nothing has to be published first. Dictionary-typed values become reference types
 * (a.CurrencyReference or DictionaryReference<a.Currency>). Entity references become
 * EntityReference<...>, and a collection id becomes java.util.List of its mapped element.
 */
package com.evtavan.xtrip.common.meta.reflection;

import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;

import org.junit.Assert;
import org.junit.Test;

public class MetaReflectionHelperTest {

    @Test
    public void mapsMetaAndRestTypesWithoutPublishedRegistries() throws Exception {
        MetaRegistry meta = new MetaRegistry();
        // Loads the same order.meta.xml that MetaRegistryTest uses, found beside MetaRegistry's
        // class.
        meta.register(MetaRegistry.class.getResource("order.meta.xml"));
        RestMetaRegistry rest = new RestMetaRegistry();
        EntityType order = meta.getEntities().get("a.Order");
        IndexType index = meta.getIndexes().get("a.idx.OrderIndex");
        Assert.assertEquals("a.CurrencyReference", MetaReflectionHelper.getTypeForIntrospection(order.getProperties().get("currency"), meta));
        Assert.assertEquals("int", MetaReflectionHelper.getTypeForIntrospection(meta.getEntities().get("a.OrderLine").getProperties().get("qty"), meta));
        Assert.assertEquals("com.evtavan.xtrip.common.model.EntityReference<a.Order>",
                MetaReflectionHelper.getTypeForIntrospection(index.getProperties().get("order"), meta));

        // The last argument asks for a boxed name: int stays int when it is false and becomes
        // Integer when it is true.
        Assert.assertEquals("int", MetaReflectionHelper.getJavaTypeForRest("int", meta, rest, false));
        Assert.assertEquals("Integer", MetaReflectionHelper.getJavaTypeForRest("int", meta, rest, true));
        Assert.assertEquals("java.time.LocalDate", MetaReflectionHelper.getJavaTypeForRest("date-local-java", meta, rest, false));
        Assert.assertEquals("com.evtavan.xtrip.common.model.dict.DictionaryReference<a.Currency>",
                MetaReflectionHelper.getJavaTypeForRest("a.Currency", meta, rest, false));
        // The collection<...> id is unwrapped, its element is mapped as an entity reference, and
        // the result is wrapped in java.util.List.
        Assert.assertEquals("java.util.List<com.evtavan.xtrip.common.model.EntityReference<a.Order>>",
                MetaReflectionHelper.getJavaTypeForRest("collection<a.Order>", meta, rest, false));
        // An entity id maps back to itself unchanged.
        Assert.assertEquals("a.Order", MetaReflectionHelper.getOriginalType("a.Order", meta, rest));
        // The four-argument overload maps a bare dictionary id to the same reference type as the
        // currency property above.
        Assert.assertEquals("a.CurrencyReference", MetaReflectionHelper.getTypeForIntrospection("a.Currency", meta, rest, true));
    }
}
