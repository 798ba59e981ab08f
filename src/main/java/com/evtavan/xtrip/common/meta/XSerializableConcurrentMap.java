/*
 * A thread-safe map that can write itself to XML and read itself back, using either a DOM element
 * or a StAX stream, and that can build a deep copy of itself. Each entry becomes an "item" element
 * holding "key" and "value" children, written and read by the helper classes. Both readers clear
 * the map first and then rebuild it from the items.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Реализует потокобезопасную сериализуемую карту объектов
 * @param <K> тип ключа
 * @param <V> тип значения
 */
public class XSerializableConcurrentMap<K, V> extends ConcurrentHashMap<K, V> implements XSerializable, XSSerializable,
		XCloneable {

	private static final long serialVersionUID = -7499353185115046750L;

	/** {@inheritDoc} */
	@Override
	public void toXML(Element elm) throws Exception {
		// ConcurrentHashMap has no fixed iteration order, so item order in the output can change
		// between calls, and entries changed during the loop may or may not appear.
		for (Entry<K, V> entry : entrySet()) {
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
		// Clearing makes the map hold only the items just read; other threads can see it empty or
		// partly filled while it is rebuilt.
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
		// The reader must sit on the container's start tag; this loop stops at the container's end
		// tag, and any child other than "item" is skipped.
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
				// A missing key or value element leaves null here, and ConcurrentHashMap.put
				// rejects null with NullPointerException; a repeated key keeps the last value.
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
		XSerializableConcurrentMap<K, V> clone = new XSerializableConcurrentMap<K, V>();
		for (Entry<K, V> entry : entrySet()) {
			// The same newUids flag and uids map go to every key and value clone.
			clone.put(XCloneHelper.cloneObject(entry.getKey(), newUids, uids),
					XCloneHelper.cloneObject(entry.getValue(), newUids, uids));
		}
		return clone;
	}
}
