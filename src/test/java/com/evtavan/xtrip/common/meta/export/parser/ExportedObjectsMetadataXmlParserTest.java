/*
 * Parses hotels.export.xml into an ExportMetaRegistry and checks root entities, entity-valued
 * properties, collections, the source URL recorded for each member, and labels looked up by
 * locale. updateRegistry fills the registry it is given; the test then reads everything back from
 * that same object.
 */
package com.evtavan.xtrip.common.meta.export.parser;

import com.evtavan.xtrip.common.meta.export.ExportMetaRegistry;
import com.evtavan.xtrip.common.meta.export.ExportedCollectionType;
import com.evtavan.xtrip.common.meta.export.ExportedElementDataType;
import com.evtavan.xtrip.common.meta.export.ExportedObjectsMetadataHelper;
import com.evtavan.xtrip.common.meta.export.ExportedPropertyType;
import com.evtavan.xtrip.common.meta.export.ExportedRootEntityType;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class ExportedObjectsMetadataXmlParserTest {

    @Test
    public void parsesEntitiesWithMembersAndTheirLabels() throws Exception {
        ExportMetaRegistry reg = new ExportMetaRegistry();
        URL url = getClass().getResource("hotels.export.xml");
        ExportedObjectsMetadataXmlParser.updateRegistry(reg, url);

        ExportedRootEntityType hotel = (ExportedRootEntityType) reg.getEntity("x.HotelExport");
        Assert.assertEquals("hotels", hotel.getRootTagName());
        Assert.assertEquals("yyyy-MM-dd", hotel.getDateFormat());
        // Only entities declared as roots come back as ExportedRootEntityType; the room entity is
        // a plain entity.
        Assert.assertFalse(reg.getEntity("x.RoomExport") instanceof ExportedRootEntityType);
        ExportedPropertyType address = hotel.getProperty("address");
        Assert.assertEquals(ExportedElementDataType.ENTITY, address.getType());
        // For a property, getValueType needs no registry. The collection form below takes the
        // registry to resolve the element type.
        Assert.assertEquals("x.AddressExport", ExportedObjectsMetadataHelper.getValueType(address));
        ExportedCollectionType rooms = hotel.getCollection("rooms");
        Assert.assertEquals("x.RoomExport", ExportedObjectsMetadataHelper.getValueType(rooms, reg));
        // Each member remembers the URL it was read from, so a single parsed file gives a
        // one-element list.
        Assert.assertEquals(Arrays.asList(url), reg.getSources(rooms));

        // Display names and documentation are looked up through the registry by member and locale,
        // not on the member itself.
        Assert.assertEquals("Hotel", reg.getDisplayName(hotel, Locale.ENGLISH));
        // hyphenated ids also find the camel-cased key
        Assert.assertEquals("Opening date", reg.getDocumentation(hotel.getProperty("opened-on"), Locale.ENGLISH));
    }
}
