/*
 * Asset whose own state is one raw byte array, read and written under the element name data in
 * both DOM and streaming XML, on top of what BaseAsset handles.
 */
package com.evtavan.xtrip.common.acl;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Модель данных ACL-актива
 */
public class AclAsset extends BaseAsset {
    private static final long serialVersionUID=8374009079062834633L;

    /**
     * UID класса актива
     */
    public static final String UID = "ACL";
    /**
     * Stored and returned by reference with no copy, so callers share the array; may be null.
     */
    private byte[] data;

    /**
     * Свойства ACL-актива
     */
    @SuppressWarnings("unused")
    public enum Property {
        data
    }

    public AclAsset(){
        // Uses the class UID "ACL"; the other constructor takes any UID.
        super(UID);
    }

    public AclAsset(String uid){
        super(uid);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        super.fromXML(elm);
        data = XHelper.readBytes(elm, Property.data.name());
    }

    @Override
    protected boolean readXMLElement(final XMLStreamReader reader) throws Exception {
        final String tagName = reader.getName().getLocalPart();
        // Claims only the data element; false leaves any other tag unhandled by this class.
        if (Property.data.name().equals(tagName)) {
            data = XSHelper.readBytes(reader);
            return true;
        }
        return false;
    }

    @Override
    public void toXML(Element elm) throws Exception {
        super.toXML(elm);
        XHelper.writeBytes(elm, Property.data.name(), data);
    }

    @Override
    protected void writeXMLElements(final XMLStreamWriter writer) throws Exception {
        XSHelper.writeBytes(writer, Property.data.name(), data);
    }

    @Override
    protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String, String> uids) throws Exception {
        // The source must be an AclAsset or the cast throws ClassCastException; the array goes
        // through cloneArray with the same newUids and uids.
        AclAsset source = (AclAsset)sourceAsset;
        this.data = XCloneHelper.cloneArray(source.data, newUids, uids);
    }
}
