/*
 * Pairs an action id with a Swing KeyStroke and round-trips the pair through two XML forms, a DOM
 * Element and a StAX stream. The stroke is stored as its integer key code and modifier mask. A key
 * code of 0 stands for "no key stroke": writing then omits both numbers, and reading then leaves
 * the field untouched. Both read paths rebuild the stroke with KeyStroke.getKeyStroke(keyCode,
 * modifiers), and toString renders it through KeyStrokeHelper.
 */
package com.evtavan.xtrip.common.key.bindings;

import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class KeyBinding implements Serializable, XSerializable, XSSerializable, XCloneable {

    private static final long serialVersionUID = -3620661958409440090L;
    private String actionId;
    /**
     * Null means the action has no key assigned; it is the only state written without modifiers
     * and keyCode elements.
     */
    private KeyStroke keyStroke;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        actionId = XHelper.readString(elm, "actionId");
        int modifiers = XHelper.readInt(elm, "modifiers", 0);
        int keyCode = XHelper.readInt(elm, "keyCode", 0);
        // A missing or zero keyCode leaves keyStroke as it was, so an entry holding only actionId
        // reads back unbound on a fresh instance.
        if (keyCode != 0)
            keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
        int modifiers = 0;
        int keyCode = 0;
        // Expects the reader on the binding's start tag and consumes its children up to the
        // matching end tag. Unknown children are skipped whole, so the loop stays aligned on
        // sibling tags.
        while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
            String tag = reader.getName().getLocalPart();
            if ("actionId".equals(tag)) {
                actionId = XSHelper.readString(reader);
            } else if ("modifiers".equals(tag)) {
                modifiers = XSHelper.readInt(reader, 0);
            } else if ("keyCode".equals(tag)) {
                keyCode = XSHelper.readInt(reader, 0);
            } else {
                XSHelper.skipElement(reader);
            }
        }
        // Building the stroke after the loop makes the order of the modifiers and keyCode children
        // irrelevant.
        if (keyCode != 0)
            keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);

    }

    @Override
    public void toXML(Element elm) throws Exception {
        XHelper.writeString(elm, "actionId", actionId);
        // A null stroke maps to key code 0, which the check below uses to leave both numbers out.
        int modifiers = keyStroke != null ? keyStroke.getModifiers() : 0;
        int keyCode = keyStroke != null ? keyStroke.getKeyCode() : 0;
        if (keyCode != 0) {
            XHelper.writeInt(elm, "modifiers", modifiers);
            XHelper.writeInt(elm, "keyCode", keyCode);
        }
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer, "actionId", actionId);
        int modifiers = keyStroke != null ? keyStroke.getModifiers() : 0;
        int keyCode = keyStroke != null ? keyStroke.getKeyCode() : 0;
        if (keyCode != 0) {
            XSHelper.writeInt(writer, "modifiers", modifiers);
            XSHelper.writeInt(writer, "keyCode", keyCode);
        }
    }

    // KeyStroke is immutable, so the clone shares it.
    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        KeyBinding clone = new KeyBinding();
        clone.actionId = actionId;
        clone.keyStroke = keyStroke;
        return clone;
    }

    @Override
    public String toString() {
        // An unbound action still gets the separator, so actionId "save" with no stroke yields
        // "save " with a trailing space, and a null id prints as "null".
        return String.format("%s %s", actionId, keyStroke != null ? KeyStrokeHelper.toString(keyStroke) : "");
    }
}
