/*
 * Contract for objects that write and read themselves as DOM elements.
 */
package com.evtavan.xtrip.common.util;

import org.w3c.dom.Element;

@Deprecated
public interface XSerializable {
    void toXML(Element parent) throws Exception;
    void fromXML(Element parent) throws Exception;
}
