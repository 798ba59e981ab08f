/*
 * Round-trips an introspectable entity through JSONMarshaller after registering its metadata from
 * a temporary XML file. The test checks that int and long properties keep their types and values.
 */
package com.evtavan.xtrip.common.json;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.Introspectable;
import com.evtavan.xtrip.common.model.TestModel;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSONMarshallerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Entity with an int and a long property. */
    public static class Stay implements Introspectable {
        int nights;
        long guests;

        @Override
        public Object getValue(String id) {
            // The cast keeps nights boxed as Integer; without it the conditional would promote
            // both branches to long and return a Long for nights too.
            return "nights".equals(id) ? (Object) nights : guests;
        }

        @Override
        public void setValue(String id, Object value) {
            // The casts need an Integer for the int property and a Long for the long one; any id
            // other than "nights" is written to guests.
            if ("nights".equals(id)) nights = (Integer) value;
            else guests = (Long) value;
        }
    }

    @Test
    public void primitivePropertiesSurviveRoundTrip() throws Exception {
        TestModel.init();
        File meta = tmp.newFile("meta.xml");
        Files.writeString(meta.toPath(), "<meta><entity id='" + Stay.class.getName() + "'>"
                + "<property id='nights' type='int'/><property id='guests' type='long'/></entity></meta>");
        MetaRegistry.get().register(meta.toURI().toURL());
        Stay stay = new Stay();
        stay.nights = 3;
        // Five billion exceeds Integer.MAX_VALUE (2,147,483,647), so the value survives only if it
        // is never narrowed to int.
        stay.guests = 5_000_000_000L;
        String json = JSONMarshaller.marshal(stay).toString();
        Stay back = (Stay) JSONMarshaller.unmarshal(new JSONObject(json), Stay.class);
        assertEquals(3, back.nights);
        assertEquals(5_000_000_000L, back.guests);
    }
}
