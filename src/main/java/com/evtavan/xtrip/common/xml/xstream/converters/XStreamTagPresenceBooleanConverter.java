/*
 * Represents a boolean by whether a tag is present: a BooleanValue field holds either the single
 * TRUE instance or null.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Objects;

public class XStreamTagPresenceBooleanConverter implements Converter {

    @Override
    public boolean canConvert(Class aClass) {
        return BooleanValue.class.equals(aClass);
    }

    /**
     * Adds nothing inside the tag open on the writer, so a TRUE value comes out as an empty tag.
     */
    @Override
    public void marshal(Object o, HierarchicalStreamWriter hierarchicalStreamWriter, MarshallingContext marshallingContext) {

    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        // Any tag that is present reads as TRUE, whatever its content.
        return BooleanValue.TRUE;
    }

    public static class BooleanValue {
        private BooleanValue() {
        }

        private static final BooleanValue TRUE = new BooleanValue();

        public static boolean toBoolean(BooleanValue val){
            return !Objects.isNull(val);
        }

        /**
         * false maps to null, which toBoolean reads back as false, and true maps to the shared
         * TRUE instance.
         */
        public static BooleanValue fromBoolean(boolean val) {
            return val ? TRUE : null;
        }
    }

}
