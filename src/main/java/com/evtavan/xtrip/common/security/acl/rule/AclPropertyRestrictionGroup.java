/*
 * Couples a group type from AclPropertyRestrictionGroupType with an untyped value, and serializes
 * both as type and value children to a DOM element or a StAX stream. AclRule keeps a list of these
 * and writes each one as an item element. Clone keeps the same enum constant and passes the value
 * through XCloneHelper with the caller's uid settings.
 */
package com.evtavan.xtrip.common.security.acl.rule;

import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class AclPropertyRestrictionGroup implements Serializable, XSerializable, XSSerializable, XCloneable {

	private static final long serialVersionUID = -5061224473334732153L;

	private AclPropertyRestrictionGroupType type;
	
	/**
	 * Stored as whatever the generic object reader returns; its type is not checked against type.
	 */
	private Object value;

	public void setType(AclPropertyRestrictionGroupType value) {
		this.type = value;
	}

	public AclPropertyRestrictionGroupType getType() {
		return this.type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public void fromXML(Element elm) {
		this.type=XHelper.readEnum(elm, "type", AclPropertyRestrictionGroupType.class);
		this.value=XHelper.readObject(elm, "value");
	}
	
	/**
	 * Reads children until this object's end tag. The type child goes through the enum reader for
	 * AclPropertyRestrictionGroupType and the value child through readObject, while anything else
	 * is logged and skipped. Absent children leave the fields as they were, and a repeated child
	 * overwrites the earlier value.
	 */
	@Override
	public void fromXML(XMLStreamReader rdr) throws Exception {
		for (;;) {
			if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
				break;
			}
			String s = rdr.getName().getLocalPart();
			if ("type".equals(s)) {
				this.type = XSHelper.readEnum(rdr, AclPropertyRestrictionGroupType.class);
			} else if ("value".equals(s)) {
				this.value = XSHelper.readObject(rdr);
			} else {
				LoggerFactory.getLogger(getClass()).debug("fromXML(): skipping "+s);
				XSHelper.skipElement(rdr);
			}
		}
	}
	
	@Override
	public void toXML(Element elm) {
		XHelper.writeEnum(elm, "type", this.type);
		XHelper.writeObject(elm, "value", this.value);
	}
	
	@Override
	public void toXML(XMLStreamWriter wrt) throws Exception {
		XSHelper.writeEnum(wrt, "type", this.type);
		XSHelper.writeObject(wrt, "value", this.value);
	}

	/**
	 * The enum constant is shared; only value is run through XCloneHelper.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		AclPropertyRestrictionGroup object = new AclPropertyRestrictionGroup();
		object.type = this.type;
		object.value = XCloneHelper.cloneObject(this.value, newUids, uids);
		return(object);
	}

}
