/*
 * Reads an entity reference from a StAX reader positioned on its start element, and writes one
 * through XSHelper.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XSHelper;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class XSModelHelper {

    public static <E extends BaseEntity> EntityReference<E> readReference(XMLStreamReader reader) throws Exception {
        String className = reader.getAttributeValue(null, "class");
        if (TextUtil.isBlank(className)) {
            String ecUid = null;
            String refCaption = null;
            Class<E> etType = null;
            boolean unknownType = false;
            // Consumes children until the reference's own end tag; unknown children are skipped
            // whole, so the reader stays aligned.
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                String tagName = reader.getName().getLocalPart();
                if ("uid".equals(tagName)) {
                    ecUid = reader.getElementText();
                } else if ("caption".equals(tagName)) {
                    refCaption = reader.getElementText();
                } else if ("type".equals(tagName)) {
                    try {
                        etType = XSHelper.getClassForName(reader.getElementText());
                    } catch (ClassNotFoundException e) {
                        // The loop keeps going after an unknown type, so the reader ends on the
                        // closing tag before null is returned and the caller can continue parsing.
                        unknownType = true;
                    }
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            if (unknownType) {
                return null;
            }
            // If no type child appeared, etType stays null and the reference is still built.
            return new EntityReference<E>(ecUid, etType, refCaption);
        } else {
            return (EntityReference<E>) XSHelper.readObject(reader);
        }
    }

    public static void writeReference(XMLStreamWriter writer, String name, EntityReference<?> ref) throws Exception {
        XSHelper.writeObject(writer, name, ref);
    }
}
