/*
 * Pairs a RestrictionGroupType with an untyped value and carries both through DOM XML, streaming
 * XML and deep cloning. The DOM and streaming writers both use the element names "type" and
 * "value". Reading from a stream throws UnsupportedOperationException, so fromXML(Element) is the
 * only way to restore a group from XML.
 */
package com.evtavan.xtrip.common.restriction;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class RestrictionGroup
	implements
		Serializable,
		XSerializable,
		XSSerializable,
		XCloneable {
	private static final long serialVersionUID = -7516896371214785594L;

	public void setType(RestrictionGroupType type) {
		this.type = type;
	}

	public RestrictionGroupType getType() {
		return type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	private RestrictionGroupType type;
	/**
	 * The value has no fixed type, so its XML form and its copy are left entirely to XHelper,
	 * XSHelper and XCloneHelper.
	 */
	private Object value;

	@Override
	public void fromXML(Element elm) {
		// Uses the same element names that toXML(Element) writes; renaming either side breaks
		// round trips of stored XML.
		type = XHelper.readEnum(elm, "type", RestrictionGroupType.class);
		value = XHelper.readObject(elm, "value");
	}

	@Override
	public void toXML(Element elm) {
		XHelper.writeEnum(elm, "type", type);
		XHelper.writeObject(elm, "value", value);
	}

	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		XSHelper.writeEnum(writer, "type", type);
		XSHelper.writeObject(writer, "value", value);
	}

	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Copies type by reference, which is fine because enum constants are shared. Only value is
	 * deep-copied, by handing newUids and uids to XCloneHelper.cloneObject.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		RestrictionGroup clone = new RestrictionGroup();
		clone.type = this.type;
		clone.value = XCloneHelper.cloneObject(this.value, newUids, uids);
		return clone;
	}
}
