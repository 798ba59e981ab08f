/*
 * Reads a T from an XMLStreamReader and writes one to an XMLStreamWriter, with a namespace and a
 * uid map.
 */
package com.evtavan.xtrip.common.xml;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public interface XSHandler<T> {
	
	T read(final XMLStreamReader reader) throws Exception;
	
	void write(final XMLStreamWriter element, final String nameSpace, final T value, final Map<String, String> uids) throws Exception;

}
