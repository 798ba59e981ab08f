/*
 * An insertion-ordered map that can write itself to XML and read itself back, using either a DOM
 * element or a StAX stream, and that can build a deep copy of itself. Each entry becomes an "item"
 * element with "key" and "value" children. Both readers clear the map first, so the result holds
 * only the items read.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Реализует карту объектов сериализуемую в формат XML.
 * @param <K> тип ключа
 * @param <V> тип значения
 */
@Deprecated
public class XSerializableMap<K, V> extends LinkedHashMap<K, V> implements
		XSerializable, XSSerializable, XCloneable {

	private static final long serialVersionUID = 6685100858370434334L;

	/** {@inheritDoc} */
	@Override
	public void toXML(Element elm) throws Exception {
		// LinkedHashMap iterates in insertion order, so items are written in the order their keys
		// were first put.
		for (Map.Entry<K, V> entry : entrySet()) {
			Element elem = XmlUtil.addElement(elm, "item");
			XHelper.writeObject(elem, "key", entry.getKey());
			XHelper.writeObject(elem, "value", entry.getValue());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		for (Map.Entry<K, V> entry : entrySet()) {
			writer.writeStartElement("item");
			XSHelper.writeObject(writer, "key", entry.getKey());
			XSHelper.writeObject(writer, "value", entry.getValue());
			writer.writeEndElement();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void fromXML(Element elm) throws Exception {
		// Clearing first means the map ends up with only the items in this element.
		clear();
		for (Element elem : XmlUtil.getElements(elm, "item")) {
			put(XHelper.<K> readObject(elem, "key"),
					XHelper.<V> readObject(elem, "value"));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		clear();
		// The reader must sit on the container's start tag; the loop ends at its end tag, and
		// non-"item" children are skipped.
		while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
			if ("item".equals(reader.getName().getLocalPart())) {
				K key = null;
				V value = null;
				while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
					String tagName = reader.getName().getLocalPart();
					if ("key".equals(tagName))
						key = XSHelper.<K> readObject(reader);
					else if ("value".equals(tagName))
						value = XSHelper.<V> readObject(reader);
					else
						XSHelper.skipElement(reader);
				}
				// A missing key or value element stores null, which LinkedHashMap accepts; a
				// repeated key keeps the last value but its first position.
				put(key, value);
			} else {
				XSHelper.skipElement(reader);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids)
			throws Exception {
		XSerializableMap<K, V> clone = new XSerializableMap<K, V>();
		for (Map.Entry<K, V> entry : entrySet()) {
			// The copy keeps the source order, and each clone gets the same newUids flag and uids
			// map.
			clone.put(XCloneHelper.cloneObject(entry.getKey(), newUids, uids),
					XCloneHelper.cloneObject(entry.getValue(), newUids, uids));
		}
		return clone;
	}
}
