/*
 * Contract for objects that stream themselves to and from XML via StAX.
 */
package com.evtavan.xtrip.common.util;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public interface XSSerializable {
    public void toXML(XMLStreamWriter writer) throws Exception;
    public void fromXML(XMLStreamReader reader) throws Exception;
}
