/*
 * Stores one user's key bindings as an asset, adding a userId and an ordered list of KeyBinding
 * entries to BaseAsset. The DOM path calls the superclass first and then handles userId and each
 * keyBindings/item element. The streaming path instead overrides the per-element hooks
 * readXMLElement and writeXMLElements. copyFrom replaces this object's user and bindings with
 * clones taken from another KeyBindings.
 */
package com.evtavan.xtrip.common.key.bindings;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class KeyBindings extends BaseAsset {

    private static final long serialVersionUID = -4281067265899643437L;

    /**
     * Supplies the userId element name, so reading and writing use the same tag string.
     */
    public enum Property {userId}

    ;

    private String userId;

    /**
     * The list is never replaced, only mutated, so references obtained from getKeyBindings stay
     * valid across reads and copies.
     */
    private final List<KeyBinding> keyBindings = new ArrayList<KeyBinding>();

    public KeyBindings() {
    }

    public KeyBindings(String uid) {
        super(uid);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list rather than a copy; changes made by callers are what toXML later
     * writes.
     */
    public List<KeyBinding> getKeyBindings() {
        return keyBindings;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        super.fromXML(elm);
        userId = XHelper.readString(elm, Property.userId.toString());
        // Entries are appended in document order without clearing first, so reading into an
        // already filled instance adds to its existing bindings.
        for (Element element : XmlUtil.getElements(elm, "keyBindings/item")) {
            KeyBinding keyBinding = new KeyBinding();
            keyBinding.fromXML(element);
            keyBindings.add(keyBinding);
        }
    }

    @Override
    protected boolean readXMLElement(XMLStreamReader reader)
            throws Exception {
        // Returning true marks the current tag as consumed; false leaves any other tag to other
        // handling.
        String tagName = reader.getName().getLocalPart();
        if (Property.userId.toString().equals(tagName)) {
            userId = XSHelper.readString(reader);
            return true;
        }
        if ("keyBindings".equals(tagName)) {
            // Walks the children of keyBindings up to its end tag. Each item's own fromXML
            // consumes through the item's end tag, and non-item children are skipped.
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                if ("item".equals(reader.getName().getLocalPart())) {
                    KeyBinding keyBinding = new KeyBinding();
                    keyBinding.fromXML(reader);
                    keyBindings.add(keyBinding);
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void toXML(Element elm) throws Exception {
        super.toXML(elm);
        XHelper.writeString(elm, Property.userId.toString(), userId);
        // Writes one item per binding, in list order.
        for (KeyBinding keyBinding : keyBindings)
            keyBinding.toXML(XmlUtil.addElement(elm, "keyBindings/item"));
    }

    @Override
    protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer, Property.userId.toString(), userId);
        // An empty list writes no keyBindings element at all; reading that back leaves the list
        // empty.
        if (!keyBindings.isEmpty()) {
            writer.writeStartElement("keyBindings");
            for (KeyBinding keyBinding : keyBindings) {
                writer.writeStartElement("item");
                keyBinding.toXML(writer);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
    }

    @Override
    protected void copyFrom(BaseAsset sourceAsset, boolean newUids,
                            Map<String, String> uids) throws Exception {
        // The cast requires the source to be a KeyBindings; any other BaseAsset subtype throws
        // ClassCastException here.
        KeyBindings source = (KeyBindings) sourceAsset;
        this.userId = source.userId;
        // Clearing first makes a copy replace the current bindings rather than merge with them.
        this.keyBindings.clear();
        keyBindings.addAll(XCloneHelper.cloneCollection(source.keyBindings, newUids, uids));
    }
}
