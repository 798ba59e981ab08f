/*
 * Pairs one operation id with a permission value and converts the pair to and from XML, both
 * through a DOM element and through a StAX stream, and can copy itself. The DOM and stream methods
 * use the same child names, operation and permission. The setters store values as given, with no
 * checks.
 */
package com.evtavan.xtrip.common.security.acl.rule;

import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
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

public class AclAction implements Serializable, XSerializable, XSSerializable, XCloneable {
    
	private static final long serialVersionUID = -7486366728017049910L;

	private String operationId;
	
	private AclResourceOperationPermission permission;
	
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public String getOperationId() {
		return this.operationId;
	}

	public void setPermission(AclResourceOperationPermission value) {
		this.permission = value;
	}

	public AclResourceOperationPermission getPermission() {
		return this.permission;
	}

	@Override
	public void fromXML(Element elm) {
		this.operationId=XHelper.readString(elm, "operation");
		this.permission=XHelper.readEnum(elm, "permission", AclResourceOperationPermission.class);
	}
	
	/**
	 * Expects the reader on this object's start tag; each nextTag moves to the next child start
	 * tag or stops at this object's end tag, which ends the loop. Children may come in any order,
	 * a repeated child overwrites the earlier value, and a missing child leaves the field as it
	 * was. Unknown children are logged at debug level and skipped whole.
	 */
	@Override
	public void fromXML(XMLStreamReader rdr) throws Exception {
		for (;;) {
			if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
				break;
			}
			String s = rdr.getName().getLocalPart();
			if ("operation".equals(s)) {
				this.operationId = XSHelper.readString(rdr);
			} else if ("permission".equals(s)) {
				this.permission = XSHelper.readEnum(rdr, AclResourceOperationPermission.class);
			} else {
				LoggerFactory.getLogger(getClass()).debug("fromXML(): skipping "+s);
				XSHelper.skipElement(rdr);
			}
		}
	}
	
	@Override
	public void toXML(Element elm) {
		XHelper.writeString(elm, "operation", this.operationId, false);
		XHelper.writeEnum(elm, "permission", this.permission);
	}
	
	@Override
	public void toXML(XMLStreamWriter wrt) throws Exception {
		XSHelper.writeString(wrt, "operation", this.operationId);
		XSHelper.writeEnum(wrt, "permission", this.permission);
	}

	/**
	 * Both fields are copied by reference, a string and an enum constant, so no uid mapping takes
	 * part in this copy.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		AclAction object = new AclAction();
		object.operationId = this.operationId;
		object.permission = this.permission;
		return(object);
	}
    
}
