/*
 * Converts a T to and from a DOM Element within a given namespace.
 */
package com.evtavan.xtrip.common.xml;

import org.w3c.dom.Element;

public interface XHandler<T> {
	
	T read(final Element elm, final String nameSpace);

	Element write(final Element elm, final String nameSpace, final T value);

}
