/*
 * Abstract base for queries; it owns one SearchCriteria and a forceEmptyResponse flag and handles
 * their XML and cloning, while subclasses add their own fields. clone builds a new instance of the
 * runtime class through its no-argument constructor, copies the criteria and flag itself, then
 * calls the subclass's copyFrom, so copyFrom only needs to handle subclass fields.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Storage query
 */
public abstract class StorageQuery implements Serializable, XSerializable, XSSerializable, XCloneable {
	private final static long serialVersionUID = 3552995351233884978L;

	/**
	 * Final and created once, so getCriteria always returns the same object and readers fill it in
	 * place.
	 */
	private final SearchCriteria criteria = new SearchCriteria();
	private boolean forceEmptyResponse;


	/**
	 * Returns query criteria
	 * @return query criteria
	 */
	public SearchCriteria getCriteria() {
		return criteria;
	}

	/**
	 * Only a getter exists; the flag is set by fromXML and clone.
	 */
	public boolean isForceEmptyResponse(){
		return forceEmptyResponse;
	}

	@Override
	public void fromXML(final Element elm) throws Exception {
		final Element crtElm = XmlUtil.getElement(elm, "criteria");
		// Without a criteria element, the existing criteria are left untouched.
		if(crtElm != null)
			criteria.fromXML(crtElm);
		// Defaults to false when the tag is absent.
		forceEmptyResponse = XHelper.readBoolean(elm, "forceEmptyResponse", false);
	}

	@Override
	public void toXML(final Element elm) throws Exception {
		criteria.toXML(XmlUtil.addElement(elm, "criteria"));
		XHelper.writeBoolean(elm, "forceEmptyResponse", forceEmptyResponse);
	}

	@Override
	public void toXML(final XMLStreamWriter writer) throws Exception {
		writer.writeStartElement("criteria");
		criteria.toXML(writer);
		writer.writeEndElement();
		XSHelper.writeBoolean(writer, "forceEmptyResponse", forceEmptyResponse);
	}

	@Override
	public Object clone(final boolean newUids, final Map<String, String> uids) throws Exception {
		// Requires an accessible no-argument constructor on the concrete subclass.
		final StorageQuery clone = getClass().newInstance();
		clone.criteria.copyFrom(criteria, newUids, uids);
		clone.forceEmptyResponse = forceEmptyResponse;
		clone.copyFrom(this, newUids, uids);
		return clone;
	}

	protected abstract void copyFrom(final StorageQuery source, final boolean newUids, final Map<String, String> uids) throws Exception;

}
