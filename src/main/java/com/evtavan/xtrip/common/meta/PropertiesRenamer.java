/*
 * Callback on a DOM element, instantiated by MetaRegistry from class names listed in metadata.
 */
package com.evtavan.xtrip.common.meta;

import org.w3c.dom.Element;

public interface PropertiesRenamer {
	void renameProperties(Element elm) throws Exception;
}
