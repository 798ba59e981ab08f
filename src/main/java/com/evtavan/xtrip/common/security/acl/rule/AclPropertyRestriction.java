/*
 * Describes one restriction as a property id, a condition id and an arbitrary value object. It
 * converts these to and from XML as property, condition and value children, in both DOM and StAX
 * form. Because the value is typed Object, it is read and written through the helpers' generic
 * object methods rather than a string or enum reader. Copying hands the value to XCloneHelper,
 * while the two ids are shared.
 */
package com.evtavan.xtrip.common.security.acl.rule;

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

public class AclPropertyRestriction implements Serializable, XSerializable, XSSerializable, XCloneable {
    
	private static final long serialVersionUID = -1787579344591952657L;

	private String propertyId;
	
	private String conditionId;
	
	/**
	 * Not typed or checked here; whatever readObject returns is stored as is.
	 */
	private Object value;

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyId() {
		return this.propertyId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}

	public String getConditionId() {
		return this.conditionId;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public void fromXML(Element elm) {
		this.propertyId=XHelper.readString(elm, "property");
		this.conditionId=XHelper.readString(elm, "condition");
		this.value=XHelper.readObject(elm, "value");
	}
	
	/**
	 * Children may appear in any order, and unknown names are logged and skipped. A missing name
	 * leaves the current value unchanged. The loop stops when nextTag reaches this object's end
	 * tag, so the reader must start on that object's start tag.
	 */
	@Override
	public void fromXML(XMLStreamReader rdr) throws Exception {
		for (;;) {
			if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
				break;
			}
			String s = rdr.getName().getLocalPart();
			if ("property".equals(s)) {
				this.propertyId = XSHelper.readString(rdr);
			} else if ("condition".equals(s)) {
				this.conditionId = XSHelper.readString(rdr);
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
		XHelper.writeString(elm, "property", this.propertyId, false);
		XHelper.writeString(elm, "condition", this.conditionId, false);
		XHelper.writeObject(elm, "value", this.value);
	}
	
	@Override
	public void toXML(XMLStreamWriter wrt) throws Exception {
		XSHelper.writeString(wrt, "property", this.propertyId);
		XSHelper.writeString(wrt, "condition", this.conditionId);
		XSHelper.writeObject(wrt, "value", this.value);
	}

	/**
	 * The ids are shared by reference. Only value goes through XCloneHelper.cloneObject, which
	 * receives the caller's newUids flag and uids map, so this copy uses the same map as the rest
	 * of the clone it belongs to.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		AclPropertyRestriction object = new AclPropertyRestriction();
		object.propertyId = this.propertyId;
		object.conditionId = this.conditionId;
		object.value = XCloneHelper.cloneObject(this.value, newUids, uids);
		return(object);
	}
    
}
