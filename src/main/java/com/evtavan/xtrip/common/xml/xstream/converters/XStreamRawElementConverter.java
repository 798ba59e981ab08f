/*
 * Lets a DOM Element value pass through XStream as raw XML. marshal copies the element's child
 * elements to the writer, and unmarshal copies the node being read into a new DOM document.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.copy.HierarchicalStreamCopier;
import com.thoughtworks.xstream.io.xml.DomReader;
import com.thoughtworks.xstream.io.xml.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Конвертер позволяет вставлять в XML пользовательские xml элементы
 * и восстанавливать их как есть
 */
public class XStreamRawElementConverter implements Converter {

    private final HierarchicalStreamCopier hsc = new HierarchicalStreamCopier();

    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        return Element.class.isAssignableFrom(type);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Only child elements are walked, so the given element's own name, attributes and text are
        // not written; each child is copied with its whole subtree inside the tag already open on
        // the writer.
        DomReader reader = new DomReader((Element) value);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            hsc.copy(reader, writer);
            reader.moveUp();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        try {
            Document doc = DocumentBuilderHelper.newDocument();
            // The copy starts at the node being read, so the returned element carries that node's
            // name and holds the copied children; the original element's name is not restored.
            hsc.copy(reader, new DomWriter(doc));
            return doc.getDocumentElement();
        } catch (Exception ex) {
            throw new RuntimeException("unmarshal failed", ex);
        }
    }


}
