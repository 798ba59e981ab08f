/*
 * Renders any object as XML text by having XSHelper write it under an element named "object" into
 * an in-memory StringWriter.
 */
package com.evtavan.xtrip.common.xml;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * StAX helpers. toString is used as a cache key and for equality, so equal objects give identical text.
 */
public final class XSUtil {

	private static final XMLOutputFactory OUTPUT_FACTORY = XMLOutputFactory.newInstance();

	private XSUtil() {
	}

	/**
	 * @return the object written by {@link XSHelper#writeObject(XMLStreamWriter, String, Object)} as XML text
	 */
	public static String toString(Object value) throws Exception {
		StringWriter result = new StringWriter();
		XMLStreamWriter writer = OUTPUT_FACTORY.createXMLStreamWriter(result);
		try {
			XSHelper.writeObject(writer, "object", value);
			// Flushing before close ensures all buffered output has reached the StringWriter when
			// it is read; close runs in finally even if writing throws, and that exception still
			// propagates.
			writer.flush();
		} finally {
			writer.close();
		}
		return result.toString();
	}
}
