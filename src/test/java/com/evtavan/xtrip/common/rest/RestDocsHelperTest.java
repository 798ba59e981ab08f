/*
 * Loads order.meta.xml and order.rest.xml into new registries that replace any published ones. It
 * then checks that RestDocsHelper.collectTypes gathers every type reachable from r.OrderDto. Using
 * a generator that gives no field descriptors, getDocTypes must document each type from the
 * metadata: names, supertype and subtype links, documentation text, member order, required markers
 * and enum constants.
 */
package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

public class RestDocsHelperTest {

    /**
     * Generator without descriptors: every type is documented from the metadata.
     */
    public static class MetadataOnly implements DocGenerator {
        @Override
        public JsonTypeDescriptor getFieldDescriptors(BaseMetaElement element, Locale locale) {
            return null;
        }
    }

    @Test
    public void documentsTheTypesAnEntityReaches() throws Exception {
        Environment.initTest();
        // LocaleManager is published only when absent. The two registries are always replaced, so
        // each run reads these test files.
        if (!Environment.isPublished(LocaleManager.class)) {
            Environment.publish(new LocaleManager());
        }
        MetaRegistry meta = new MetaRegistry();
        meta.register(MetaRegistry.class.getResource("order.meta.xml"));
        Environment.publishOrReplace(meta);
        RestMetaRegistry rest = new RestMetaRegistry();
        rest.register(RestMetaRegistry.class.getResource("order.rest.xml"));
        Environment.publishOrReplace(rest);

        // A TreeSet, so the collected ids come out in sorted order for the list comparison.
        Set<String> types = new TreeSet<>();
        RestDocsHelper.collectTypes(types, "r.OrderDto");
        Assert.assertEquals(Arrays.asList("a.Color", "r.BaseDto", "r.LineDto", "r.OrderDto", "r.Status"), Arrays.asList(types.toArray()));

        List<RestDocType> docTypes = RestDocsHelper.getDocTypes(types, MetadataOnly.class.getName(), Locale.ENGLISH);
        // The results are ordered by name without prefix, so BaseDto comes before Color here even
        // though a.Color sorted first by id.
        Assert.assertEquals(Arrays.asList("BaseDto", "Color", "LineDto", "OrderDto", "Status"),
                docTypes.stream().map(RestDocType::getName).collect(Collectors.toList()));
        Map<String, RestDocType> byId = docTypes.stream().collect(Collectors.toMap(RestDocType::getId, Function.identity()));
        RestDocType order = byId.get("r.OrderDto");
        Assert.assertEquals("r.BaseDto", order.getSupertype());
        Assert.assertEquals(Arrays.asList("r.OrderDto"), byId.get("r.BaseDto").getAllKnownSubtypes());
        Assert.assertEquals("An order", order.getDocumentation());
        // the synthetic messages first, then own members, then inherited ones
        Assert.assertEquals(Arrays.asList("messages", "number", "color", "id", "lines", "totals"),
                order.getItems().stream().map(RestDocTypeItem::getName).collect(Collectors.toList()));
        // These markers pair with the item names above: "number" and "id" are "1", and every other
        // item, "messages" included, is "0/1".
        Assert.assertEquals(Arrays.asList("0/1", "1", "0/1", "1", "0/1", "0/1"),
                order.getItems().stream().map(RestDocTypeItem::getRequired).collect(Collectors.toList()));
        RestDocType color = byId.get("a.Color");
        Assert.assertTrue(color.isEnum());
        // The items of an enum are its constants; the first one's documentation is "Red".
        Assert.assertEquals("Red", color.getItems().get(0).getDocumentation());
    }
}
