/*
 * Bundles four ordered lists that make up one ACL rule: actions, property restriction groups,
 * restriction groups and field restrictions. Each list is serialized as a wrapper element holding
 * one item per entry. The DOM form uses paths such as actions/item, and the StAX form writes
 * explicit wrapper tags. Each item is read and written through the generic object helpers of
 * XHelper and XSHelper. The lists are final and created once, so callers change a rule through the
 * live lists the getters return, and fromXML and clone fill those same lists in place.
 */
package com.evtavan.xtrip.common.security.acl.rule;

import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class AclRule implements Serializable, XSerializable, XSSerializable, XCloneable {
	
	private static final long serialVersionUID = 1773986512883399556L;

	/**
	 * Kept in insertion order, which is also the order written to XML.
	 */
	private final List<AclAction> actions=new ArrayList<AclAction>();
	
	private final List<AclPropertyRestrictionGroup> propertyRestrictionGroups=new ArrayList<AclPropertyRestrictionGroup>();
	
	private final List<RestrictionGroup> restrictionGroups=new ArrayList<RestrictionGroup>();
	
	private final List<AclFieldRestriction> fieldRestrictions=new ArrayList<AclFieldRestriction>();

	/**
	 * Returns the live list, not a copy; adding to it changes this rule.
	 */
	public List<AclAction> getActions() {
		return(this.actions);
	}

	public List<AclPropertyRestrictionGroup> getPropertyRestrictionGroups() {
		return this.propertyRestrictionGroups;
	}

	public List<RestrictionGroup> getRestrictionGroups() {
		return this.restrictionGroups;
	}

	public List<AclFieldRestriction> getFieldRestrictions() {
		return(this.fieldRestrictions);
	}

	/**
	 * Each list is cleared just before its items are read, so this replaces earlier content. Items
	 * that read back as null are dropped. An item of another class ends the read with a
	 * ClassCastException from the cast, leaving the lists handled before it already replaced.
	 */
	@Override
	public void fromXML(Element elm) throws Exception {
		this.actions.clear();
		for (Element e : XmlUtil.getElements(elm, "actions/item")) {
			AclAction o=(AclAction)XHelper.readObject(e, ".");
			if (o!=null) {
				this.actions.add(o);
			}
		}
		this.propertyRestrictionGroups.clear();
		for (Element e : XmlUtil.getElements(elm, "propertyRestrictionGroups/item")) {
			AclPropertyRestrictionGroup o=(AclPropertyRestrictionGroup)XHelper.readObject(e, ".");
			if (o!=null) {
				this.propertyRestrictionGroups.add(o);
			}
		}
		this.restrictionGroups.clear();
		for (Element e : XmlUtil.getElements(elm, "restrictionGroups/item")) {
			RestrictionGroup o=(RestrictionGroup)XHelper.readObject(e, ".");
			if (o!=null) {
				this.restrictionGroups.add(o);
			}
		}
		this.fieldRestrictions.clear();
		for (Element e : XmlUtil.getElements(elm, "fieldRestrictions/item")) {
			AclFieldRestriction o=(AclFieldRestriction)XHelper.readObject(e, ".");
			if (o!=null) {
				this.fieldRestrictions.add(o);
			}
		}
	}
	
	/**
	 * Unlike the DOM reader, nothing is cleared here, so items are appended after whatever the
	 * lists already hold; call it on a fresh rule to get only the XML content. The outer loop
	 * walks wrapper elements in any order, and each inner loop walks item children until the
	 * wrapper's end tag. Non-item children and unknown wrappers are skipped without logging.
	 */
	@Override
	public void fromXML(XMLStreamReader rdr) throws Exception {
		for (;;) {
			if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
				break;
			}
			String s = rdr.getName().getLocalPart();
			if ("actions".equals(s)) {
				for (;;) {
					if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
						break;
					}
					if ("item".equals(rdr.getName().getLocalPart())) {
						AclAction o = (AclAction)XSHelper.readObject(rdr);
						if (o != null) {
							this.actions.add(o);
						}
					} else {
						XSHelper.skipElement(rdr);
					}
				}
			} else if ("propertyRestrictionGroups".equals(s)) {
				for (;;) {
					if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
						break;
					}
					if ("item".equals(rdr.getName().getLocalPart())) {
						AclPropertyRestrictionGroup o = (AclPropertyRestrictionGroup)XSHelper.readObject(rdr);
						if (o != null) {
							this.propertyRestrictionGroups.add(o);
						}
					} else {
						XSHelper.skipElement(rdr);
					}
				}
			} else if ("restrictionGroups".equals(s)) {
				for (;;) {
					if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
						break;
					}
					if ("item".equals(rdr.getName().getLocalPart())) {
						RestrictionGroup o = (RestrictionGroup)XSHelper.readObject(rdr);
						if (o != null) {
							this.restrictionGroups.add(o);
						}
					} else {
						XSHelper.skipElement(rdr);
					}
				}
			} else if ("fieldRestrictions".equals(s)) {
				for (;;) {
					if (rdr.nextTag() == XMLStreamConstants.END_ELEMENT) {
						break;
					}
					if ("item".equals(rdr.getName().getLocalPart())) {
						AclFieldRestriction o = (AclFieldRestriction)XSHelper.readObject(rdr);
						if (o != null) {
							this.fieldRestrictions.add(o);
						}
					} else {
						XSHelper.skipElement(rdr);
					}
				}
			} else {
				XSHelper.skipElement(rdr);
			}
		}
	}

	/**
	 * Writes items in list order with one writeObject call per entry; an empty list makes no call,
	 * so nothing is written for it.
	 */
	@Override
	public void toXML(Element elm) throws Exception {
		for (AclAction obj : this.getActions()) {
			XHelper.writeObject(elm, "actions/item", obj);
		}
		for (AclPropertyRestrictionGroup obj : this.propertyRestrictionGroups) {
			XHelper.writeObject(elm, "propertyRestrictionGroups/item", obj);
		}
		for (RestrictionGroup obj : this.restrictionGroups) {
			XHelper.writeObject(elm, "restrictionGroups/item", obj);
		}
		for (AclFieldRestriction obj : this.fieldRestrictions) {
			XHelper.writeObject(elm, "fieldRestrictions/item", obj);
		}
	}
	
	/**
	 * A wrapper is opened only for a non-empty list, so an empty list leaves no element. The
	 * stream reader then finds no wrapper and leaves that list untouched. Each writeStartElement
	 * is paired with a writeEndElement, so the writer's nesting stays balanced.
	 */
	@Override
	public void toXML(XMLStreamWriter wrt) throws Exception {
		if (!this.getActions().isEmpty()) {
			wrt.writeStartElement("actions");
			for (AclAction obj : this.getActions()) {
				XSHelper.writeObject(wrt, "item", obj);
			}
			wrt.writeEndElement();
		}
		if (!this.propertyRestrictionGroups.isEmpty()) {
			wrt.writeStartElement("propertyRestrictionGroups");
			for (AclPropertyRestrictionGroup obj : this.propertyRestrictionGroups) {
				XSHelper.writeObject(wrt, "item", obj);
			}
			wrt.writeEndElement();
		}
		if (!this.restrictionGroups.isEmpty()) {
			wrt.writeStartElement("restrictionGroups");
			for (RestrictionGroup obj : this.restrictionGroups) {
				XSHelper.writeObject(wrt, "item", obj);
			}
			wrt.writeEndElement();
		}
		if (!this.fieldRestrictions.isEmpty()) {
			wrt.writeStartElement("fieldRestrictions");
			for (AclFieldRestriction obj : this.fieldRestrictions) {
				XSHelper.writeObject(wrt, "item", obj);
			}
			wrt.writeEndElement();
		}
	}

	/**
	 * Each list is copied with XCloneHelper.cloneCollection using the same newUids flag and uids
	 * map, so all four lists share one map across the copy. Because the fields are final, the copy
	 * fills its own pre-built lists with addAll instead of assigning new ones.
	 */
	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		AclRule object = new AclRule();
		object.getActions().clear();
		object.getActions().addAll(XCloneHelper.cloneCollection(this.actions, newUids, uids));
		object.propertyRestrictionGroups.clear();
		object.propertyRestrictionGroups.addAll(XCloneHelper.cloneCollection(this.propertyRestrictionGroups, newUids, uids));
		object.restrictionGroups.clear();
		object.restrictionGroups.addAll(XCloneHelper.cloneCollection(this.restrictionGroups, newUids, uids));
		object.fieldRestrictions.clear();
		object.fieldRestrictions.addAll(XCloneHelper.cloneCollection(this.fieldRestrictions, newUids, uids));
		return(object);
	}
    
}
