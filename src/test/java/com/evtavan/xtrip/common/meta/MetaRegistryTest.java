/*
 * Checks that MetaRegistry reads meta XML into entity, dictionary, interface, enum and index
 * types, merges a later file into types of the same id, and refuses a file that breaks the schema.
 * Every test starts from a registry filled from order.meta.xml in the @Before step. That step also
 * publishes the registry, because the static MetaRegistryHelper calls take no registry argument.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.Environment;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXParseException;

public class MetaRegistryTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own registry, and
     * what one test merges in never reaches another.
     */
    private final MetaRegistry registry = new MetaRegistry();

    @Before
    public void publish() throws Exception {
        Environment.initTest();
        registry.register(getClass().getResource("order.meta.xml"));
        // Replaces whatever registry an earlier test left published, so the helper calls below
        // answer from this test's registry.
        Environment.publishOrReplace(registry);
    }

    @Test
    public void registersTypesWithLabelsAndAnswersInheritanceAndIndexes() {
        EntityType order = registry.getEntities().get("a.Order");
        Assert.assertEquals("java.math.BigDecimal", order.getProperties().get("total").getType());
        Assert.assertEquals("a.OrderLine", order.getCollections().get("lines").getElementType());
        Assert.assertEquals(Arrays.asList("a.Priced"), order.getInterfaces());
        Assert.assertEquals("1", order.getParameters().get("ui_order"));
        Assert.assertEquals("Order", order.getDisplayName(Locale.ENGLISH));
        Assert.assertEquals("String", registry.getDictionaries().get("a.Currency").getProperties().get("symbol").getType());
        Assert.assertEquals("java.math.BigDecimal", registry.getInterfaces().get("a.Priced").getProperties().get("total").getType());

        EnumType color = registry.getEnums().get("a.Color");
        // The key set is compared as a list, so item order matters: RED must come before GREEN.
        Assert.assertEquals(Arrays.asList("RED", "GREEN"), Arrays.asList(color.getItems().keySet().toArray()));
        Assert.assertEquals("Red", color.getItems().get("RED").getDisplayName(Locale.ENGLISH));
        // The expected value is the item's key, which is the display name given when no English
        // text is found for GREEN.
        Assert.assertEquals("a.Color.GREEN.name", color.getItems().get("GREEN").getDisplayName(Locale.ENGLISH));

        IndexType index = registry.getIndexes().get("a.idx.OrderIndex");
        Assert.assertTrue(index.getProperties().get("order").isCached());
        Assert.assertEquals("java.util.Set", index.getCollections().get("colors").getType());
        // Order is a root type and is assignable to a.Document. OrderIndex is the only index the
        // helper returns for it, while OrderLine has none.
        Assert.assertTrue(MetaRegistryHelper.isRoot(order));
        Assert.assertTrue(MetaRegistryHelper.isAssignableFrom("a.Document", order));
        Assert.assertEquals(Arrays.asList(index), MetaRegistryHelper.getIndexes(order));
        Assert.assertFalse(MetaRegistryHelper.hasIndexes(registry.getEntities().get("a.OrderLine")));
        // The index maps back to the same EntityType instance. Its order property counts as an
        // entity reference; its colors collection does not.
        Assert.assertSame(order, MetaRegistryHelper.getEntityTypeForIndex("a.idx.OrderIndex"));
        Assert.assertTrue(MetaRegistryHelper.isEntityReference("a.idx.OrderIndex", "order"));
        Assert.assertFalse(MetaRegistryHelper.isEntityReference("a.idx.OrderIndex", "colors"));
    }

    @Test
    public void laterFileMergesIntoTypesOfTheSameId() throws Exception {
        EntityType order = registry.getEntities().get("a.Order");
        registry.register(getClass().getResource("order2.meta.xml"));
        // assertSame shows the second file merges into the existing EntityType object instead of
        // replacing it, so references taken earlier still see the merged members.
        Assert.assertSame(order, registry.getEntities().get("a.Order"));
        // Property keys stay in insertion order, with note last. getSources then holds one entry
        // for each file registered.
        Assert.assertEquals(Arrays.asList("total", "color", "currency", "note"), Arrays.asList(order.getProperties().keySet().toArray()));
        Assert.assertEquals(2, order.getSources().size());
        EnumType color = registry.getEnums().get("a.Color");
        Assert.assertEquals(Arrays.asList("RED", "GREEN", "BLUE"), Arrays.asList(color.getItems().keySet().toArray()));
        // A later file can change an item the two files share, making RED deprecated, and it
        // appends BLUE after the existing items.
        Assert.assertTrue(color.getItems().get("RED").isDeprecated());
    }

    @Test
    public void fileBreakingTheSchemaIsRefusedNamingIt() throws Exception {
        try {
            registry.register(getClass().getResource("broken.meta.xml"));
            Assert.fail();
        } catch (SAXParseException e) {
            // The exception's system id names the failing file, and its message mentions the
            // offending type.
            Assert.assertTrue(e.getSystemId().endsWith("broken.meta.xml"));
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("type"));
        }
        // A refused file leaves nothing behind: a.Broken is not registered, not even partly.
        Assert.assertFalse(registry.getEntities().containsKey("a.Broken"));
    }
}
