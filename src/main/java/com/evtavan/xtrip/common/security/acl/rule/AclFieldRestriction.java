/*
 * Holds a single field id, reads and writes it as a field child element through DOM or a StAX
 * stream, and can copy itself.
 */
package com.evtavan.xtrip.common.security.acl.rule;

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

public class AclFieldRestriction implements Serializable, XSerializable, XSSerializable, XCloneable {
    
	private static final long serialVersionUID = 2644847099909720228L;

	private String fieldId;
	
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldId() {
		return this.fieldId;
	}

	@Override
	public void fromXML(Element elm) {
		this.fieldId=XHelper.readString(elm, "field");
	}
	
	/**
	 * Loops until nextTag returns this object's end tag. Only field children set the id, and the
	 * last one wins. Any other child is logged at debug level and skipped whole. Without a field
	 * child the id keeps its earlier value.
	 */
	@Override
	public void fromXML(XMLStreamReader rdr) throws Exception {
		for (;;) {
			if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
				break;
			}
			String s = rdr.getName().getLocalPart();
			if ("field".equals(s)) {
				this.fieldId = XSHelper.readString(rdr);
			} else {
				LoggerFactory.getLogger(getClass()).debug("fromXML(): skipping "+s);
				XSHelper.skipElement(rdr);
			}
		}
	}
	
	@Override
	public void toXML(Element elm) {
		XHelper.writeString(elm, "field", this.fieldId, false);
	}
	
	@Override
	public void toXML(XMLStreamWriter wrt) throws Exception {
		XSHelper.writeString(wrt, "field", this.fieldId);
	}

	/**
	 * The copy shares the same id string reference.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		AclFieldRestriction object = new AclFieldRestriction();
		object.fieldId = this.fieldId;
		return(object);
	}
    
}
