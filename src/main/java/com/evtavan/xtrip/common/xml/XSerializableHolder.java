/*
 * Holds one value and stores it as a child element named nested, through either the DOM helpers or
 * the streaming helpers. A null value writes no child. Cloning builds a new holder around the
 * value returned by XCloneHelper.
 */
package com.evtavan.xtrip.common.xml;

import com.evtavan.xtrip.common.util.ObjectHolder;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;

import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class XSerializableHolder<T> extends ObjectHolder<T> implements XSerializable, XSSerializable, XCloneable {

	public XSerializableHolder() {
	}

	public XSerializableHolder(final T obj) {
		super(obj);
	}

	@Override
	public void fromXML(final Element elm) throws Exception {
		setValue(XHelper.readObject(elm, "nested"));
	}

	@Override
	public void fromXML(final XMLStreamReader reader) throws Exception {
		// Cleared first so a missing nested child reads back as null, which is how toXML stores a
		// null value; with several nested children the last one wins.
		setValue(null);
		// Expects the reader on the holder's start tag; each branch must consume the whole child
		// so that nextTag reaches a sibling or the holder's end tag, where the loop stops.
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			if ("nested".equals(reader.getName().getLocalPart())) {
				setValue(XSHelper.readObject(reader));
			} else {
				XSHelper.skipElement(reader);
			}
		}
	}

	@Override
	public void toXML(final Element elm) throws Exception {
		final T val = getValue();
		if (val != null) {
			XHelper.writeObject(elm, "nested", val);
		}
	}

	@Override
	public void toXML(final XMLStreamWriter writer) throws Exception {
		final T val = getValue();
		if (val != null) {
			XSHelper.writeObject(writer, "nested", val);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object clone(final boolean newUids, final Map<String, String> uids) throws Exception {
		// Raw type: the clone holds whatever XCloneHelper returns, with newUids and the uids map
		// passed straight through.
		final XSerializableHolder clone = new XSerializableHolder();
		clone.setValue(XCloneHelper.cloneObject(getValue(), newUids, uids));
		return clone;
	}

	public static <T> XSerializableHolder<T> of(final T obj) {
		return new XSerializableHolder<>(obj);
	}

}
