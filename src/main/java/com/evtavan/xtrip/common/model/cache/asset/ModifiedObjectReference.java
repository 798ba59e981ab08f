/*
 * Describes one change to a cached object: which object it is (uid, class, caption), whether the
 * object itself or the entity held in an EntityContainer changed, the operation, a timestamp and
 * the groups it belongs to. The two copying constructors fill these from an asset or a container.
 * The rest is bean access plus two serialization paths that use the same element names: DOM
 * through toXML/fromXML and streaming through writeXMLElements/readXMLElement. copyFrom supports
 * cloning.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.cache.common.ContentType;
import com.evtavan.xtrip.common.model.cache.common.OperationType;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class ModifiedObjectReference extends BaseAsset {

	private static final long serialVersionUID = -8558746862336339978L;
	
	/**
	 * One constant per field below, named exactly after it.
	 */
	public enum Property {
		refUid, refType, refCaption, refModified,
		groups, contentType, operationType
	}
	
	private String refUid;
	private Class<?> refType;
	private String refCaption;
	/**
	 * Defaults to the construction time, since neither constructor sets it.
	 */
	private Date refModified = new Date();// copy update date with reference
	private Collection<String> groups;
	private ContentType contentType;// if this modification refers to object
									// itself(ASSET) or object's entity
									// (ENTITY)
	private OperationType operationType;

	public ModifiedObjectReference() {
	}

	public ModifiedObjectReference(String aUid) {
		super(aUid);
	}

	/**
	 * Stores the given groups collection itself rather than a copy, unlike setGroups, so later
	 * changes the caller makes to it show up here; the caption is the asset's toString at
	 * construction time.
	 */
	public ModifiedObjectReference(BaseAsset asset,
			Collection<String> groups, OperationType operationType) {
		super();
		refUid = asset.getUid();
		refType = asset.getClass();
		refCaption = asset.toString();
		this.groups = groups;
		contentType = ContentType.ASSET;
		this.operationType = operationType;
	}

	/**
	 * Takes the uid from the container but the type and caption from the entity inside it, and
	 * marks the content as ENTITY; etc.getEntity() must be non-null.
	 */
	public ModifiedObjectReference(EntityContainer<?> etc,
			Collection<String> groups, OperationType operationType) {
		super();
		refUid = etc.getUid();
		refType = etc.getEntityType();
		refCaption = etc.getEntity().toString();
		this.groups = groups;
		contentType = ContentType.ENTITY;
		this.operationType = operationType;
	}
	
	public String getRefUid() {
		return refUid;
	}

	public void setRefUid(String refUid) {
		this.refUid = refUid;
	}

	public Class<?> getRefType() {
		return refType;
	}

	public void setRefType(Class<?> refType) {
		this.refType = refType;
	}

	public String getRefCaption() {
		return refCaption;
	}

	public void setRefCaption(String refCaption) {
		this.refCaption = refCaption;
	}

	public Date getRefModified() {
		return refModified;
	}

	public void setRefModified(Date refModified) {
		this.refModified = refModified;
	}

	/**
	 * Callers get a read-only view of the live list, so it reflects later changes made by the
	 * setters, copyFrom or the read methods.
	 */
	public Collection<String> getGroups() {
		return groups != null ? Collections.unmodifiableCollection(groups)
				: null;
	}

	/**
	 * Copies the input so later changes to the caller's collection don't reach this reference;
	 * null stays null.
	 */
	public void setGroups(Collection<String> groups) {
		this.groups = groups != null ? new ArrayList<>(groups) : null;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	@Override
	public void toXML(Element elm) throws Exception {
		super.toXML(elm);
		XHelper.writeString(elm, "refuid", getRefUid());
		// refType must be non-null here, since its class name is what gets written and what
		// fromXML resolves back to a Class.
		XHelper.writeString(elm, "reftype", getRefType().getName());
		XHelper.writeString(elm, "refcaption", getRefCaption(), true);
		XHelper.writeDate(elm, "refmodified", getRefModified());
		XHelper.writeEnum(elm, "contentType", getContentType());
		XHelper.writeEnum(elm, "operationType", getOperationType());

		// Each group becomes a repeated groups/item element; a null or empty collection writes
		// none, which fromXML reads back as null.
		if (groups != null) {
			for (String group : groups) {
				XHelper.writeString(elm, "groups/item", group);
			}
		}
	}

	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
		XSHelper.writeString(writer, "refuid", getRefUid());
		XSHelper.writeString(writer, "reftype", getRefType().getName());
		XSHelper.writeString(writer, "refcaption", getRefCaption(), true);
		XSHelper.writeDate(writer, "refmodified", getRefModified());
		XSHelper.writeEnum(writer, "contentType", getContentType());
		XSHelper.writeEnum(writer, "operationType", getOperationType());
		// The groups wrapper is omitted when there are no groups, and readXMLElement then never
		// sees a groups tag and leaves groups as it was.
		if (groups != null && !groups.isEmpty()) {
			writer.writeStartElement("groups");
			for (String group : groups) {
				XSHelper.writeString(writer, "item", group);
			}
			writer.writeEndElement();
		}
	}

	@Override
	protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String,String> uids)
			throws Exception {
		// The source must be a ModifiedObjectReference or the cast throws; enums and refType are
		// shared, while the date is cloned so the two objects don't share one mutable Date.
		ModifiedObjectReference source = (ModifiedObjectReference) sourceAsset;
		setRefUid(source.getRefUid());
		setRefType(source.getRefType());
		setRefCaption(source.getRefCaption());
		setRefModified(XCloneHelper.cloneDate(source.getRefModified()));
		setContentType(source.getContentType());
		setOperationType(source.getOperationType());
		// The existing list is reused and refilled, so after copying groups is always a list,
		// empty when the source had none, whereas fromXML leaves null in that case.
		if (groups == null) {
			groups = new ArrayList<>();
		}
		groups.clear();
		if (source.groups != null)
			groups.addAll(XCloneHelper.cloneCollection(source.groups, newUids, uids));
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		super.fromXML(elm);
		setRefUid(XHelper.readString(elm, "refuid"));
		// The class is looked up by the name written in toXML.
		setRefType(XHelper.getClass(XHelper.readString(elm, "reftype")));
		setRefCaption(XHelper.readString(elm, "refcaption"));
		setRefModified(XHelper.readDate(elm, "refmodified"));
		setContentType(XHelper.readEnum(elm, "contentType", ContentType.class));
		setOperationType(XHelper.readEnum(elm, "operationType",
				OperationType.class));

		// No item elements sets groups to null; otherwise the existing list is cleared and
		// refilled, or a new one sized to the item count is made, e.g. three items give a list of
		// three groups.
		Element[] elms = XmlUtil.getElements(elm, "groups/item");
		if (elms.length == 0)
			groups = null;
		else {
			if (groups != null) {
				groups.clear();
			} else {
				groups = new ArrayList<>(elms.length);
			}
			for (Element itemElm : elms) {
				// The path "." reads the text of the item element itself.
				String group = XHelper.readString(itemElm, ".");
				groups.add(group);
			}
		}
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		// Dispatches on the local name of the current start tag: each recognised tag is read into
		// its field and reported with true, and any other tag returns false without the reader
		// being touched.
		String tagName = reader.getName().getLocalPart();

		if ("refuid".equals(tagName)) {
			setRefUid(XSHelper.readString(reader));
			return true;
		} else
		if ("reftype".equals(tagName)) {
			setRefType(XSHelper.getClass(XSHelper.readString(reader)));
			return true;
		} else
		if ("refcaption".equals(tagName)) {
			setRefCaption(XSHelper.readString(reader));
			return true;
		} else
		if ("refmodified".equals(tagName)) {
			setRefModified(XSHelper.readDate(reader));
			return true;
		} else
		if ("contentType".equals(tagName)) {
			setContentType(XSHelper.readEnum(reader, ContentType.class));
			return true;
		} else
		if ("operationType".equals(tagName)) {
			setOperationType(XSHelper.readEnum(reader, OperationType.class));
			return true;
		} else
		if ("groups".equals(tagName)) {
			// A groups element replaces any earlier groups, even when it has no items, in which
			// case groups ends as an empty list rather than null.
			if (groups != null) {
				groups.clear();
			} else {
				groups = new ArrayList<>();
			}
			// nextTag moves to the next start or end tag, so the loop ends at the closing groups
			// tag, adding each item's text and passing any other child to XSHelper.skipElement.
			while (reader.nextTag() !=  XMLStreamReader.END_ELEMENT) {
				if ("item".equals(reader.getName().getLocalPart())) {
					String group = XSHelper.readString(reader);
					groups.add(group);
				}else{
					XSHelper.skipElement(reader);
				}
			}
			return true;
		} else
			return false;
	}
}
