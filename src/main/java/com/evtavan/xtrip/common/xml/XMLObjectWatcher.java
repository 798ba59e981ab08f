/*
 * Callback pair: beginObject returns an object for a namespace and parent; endObject receives one.
 */
package com.evtavan.xtrip.common.xml;

public interface XMLObjectWatcher {
	
	Object beginObject(final String nameSpace, final Object parent);
	
	void endObject(final Object member);

}
