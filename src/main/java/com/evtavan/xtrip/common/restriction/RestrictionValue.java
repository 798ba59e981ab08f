/*
 * Holds one restriction condition as a property id, a condition id and an untyped value, and
 * carries it through DOM XML, streaming XML and deep cloning. The nested DynamicValue has the same
 * shape, with a handler id and untyped parameters, and adds value equality. In both classes the
 * streaming reader throws UnsupportedOperationException, so fromXML(Element) is the only XML read
 * path. XML element names match the Java field names.
 */
package com.evtavan.xtrip.common.restriction;

import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class RestrictionValue implements Serializable, XSerializable, XSSerializable, XCloneable {

    private static final long serialVersionUID = 1678720849140222772L;

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    private String propertyId, conditionId;
    private Object value;

    @Override
    public void fromXML(Element elm) {
        // Reads elements by the same names that toXML(Element) writes, so renaming either side
        // breaks round trips of stored XML.
        propertyId = XHelper.readString(elm, "propertyId");
        conditionId = XHelper.readString(elm, "conditionId");
        value = XHelper.readObject(elm, "value");
    }

    @Override
    public void toXML(Element elm) {
        XHelper.writeString(elm, "propertyId", propertyId, false);
        XHelper.writeString(elm, "conditionId", conditionId, false);
        XHelper.writeObject(elm, "value", value);
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer, "propertyId", propertyId);
        XSHelper.writeString(writer, "conditionId", conditionId);
        XSHelper.writeObject(writer, "value", value);
    }

    /**
     * The two id strings are immutable and are copied by reference. Only value is deep-copied,
     * through XCloneHelper, with newUids and uids passed on.
     */
    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        RestrictionValue clone = new RestrictionValue();
        clone.propertyId = this.propertyId;
        clone.conditionId = this.conditionId;
        clone.value = XCloneHelper.cloneObject(value, newUids, uids);
        return clone;
    }

    /**
     * Pairs a handler id with untyped parameters. Unlike its outer class it defines equals and
     * hashCode, so instances compare by content in sets and as map keys.
     */
    public static class DynamicValue implements Serializable, XSerializable, XSSerializable, XCloneable {

        private static final long serialVersionUID = 8129107605839176061L;

        public String getHandlerId() {
            return handlerId;
        }

        public void setHandlerId(String handlerId) {
            this.handlerId = handlerId;
        }

        public Object getParameters() {
            return parameters;
        }

        public void setParameters(Object parameters) {
            this.parameters = parameters;
        }

        private String handlerId;
        private Object parameters;

        /**
         * Two instances are equal when both handlerId and parameters match under MiscUtil.equals.
         * The type check uses instanceof, so a subclass instance can also compare equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof DynamicValue))
                return false;
            return MiscUtil.equals(handlerId, ((DynamicValue) other).handlerId)
                    && MiscUtil.equals(parameters, ((DynamicValue) other).parameters);
        }

        /**
         * Starts at 37 and folds in each field as hash*17 plus that field's hashCode, counting
         * null as 0. With both fields null the result is (37*17)*17 = 10693. Objects equal under
         * equals must give the same hash for hash-based collections to find them.
         */
        @Override
        public int hashCode() {
            int hash = 37;
            hash = (hash * 17) + ((handlerId != null) ? handlerId.hashCode() : 0);
            hash = (hash * 17) + ((parameters != null) ? parameters.hashCode() : 0);
            return hash;
        }

        @Override
        public void fromXML(Element elm) {
            handlerId = XHelper.readString(elm, "handlerId");
            parameters = XHelper.readObject(elm, "parameters");
        }

        @Override
        public void toXML(Element elm) {
            XHelper.writeString(elm, "handlerId", handlerId, false);
            XHelper.writeObject(elm, "parameters", parameters);
        }

        @Override
        public void fromXML(XMLStreamReader reader) throws Exception {
            throw new UnsupportedOperationException();
        }

        @Override
        public void toXML(XMLStreamWriter writer) throws Exception {
            XSHelper.writeString(writer, "handlerId", handlerId);
            XSHelper.writeObject(writer, "parameters", parameters);
        }

        /**
         * Mirrors RestrictionValue.clone: handlerId is shared, and parameters is deep-copied
         * through XCloneHelper with the same uid settings.
         */
        @Override
        public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
            DynamicValue clone = new DynamicValue();
            clone.handlerId = this.handlerId;
            clone.parameters = XCloneHelper.cloneObject(parameters, newUids, uids);
            return clone;
        }
    }

}
