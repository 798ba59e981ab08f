/*
 * Holds a lightweight, uninitialized pointer to an entity: a uid and an entity class identify it,
 * and a caption names it for users. Equality and hashing use only uid and type. The same three
 * values travel through DOM XML, StAX XML and Java serialization. The Class is carried as its
 * class name and looked up again on reading. Cloning creates an instance of the runtime class and
 * fills it through copyFrom, remapping the uid.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XReference;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * A generic non-initialized reference to a single entity.
 * It contains minimum information to identify an entity (its uid and type) and a caption
 * sufficient for entity identification from a user point of view.
 * 
 * @param <T> Reference entity type
 */
public class EntityReference<T extends BaseEntity>
  implements Identity, Serializable, XSerializable, XSSerializable, XCloneable, XReference{

	private static final long serialVersionUID = -8004508858989347812L;

	private String uid;

	private String caption;

	/**
	 * Left out of default serialization; writeObject and readObject carry it as its class name
	 * instead.
	 */
	private transient Class<T> type;

	/**
	 * Cache for toLockKey; copyFrom does not copy it.
	 */
	private String lockKey;

	public EntityReference(){}

	/**
	 * The caption comes from the wrapped entity's toString, so ect.getEntity() must be non-null.
	 */
	public EntityReference(EntityContainer<T> ect){
		setUid(ect.getUid());
		setType(ect.getEntityType());
		setCaption(ect.getEntity().toString());
	}

	public EntityReference(String etcUid, Class<T> etCls, String etCaption){
		setUid(etcUid);
		setType(etCls);
		setCaption(etCaption);
	}


	public String getCaption() {
		return caption;
	}

	public void setCaption(String value) {
		caption = value;
	}

	public Class<T> getType() {
		return type;
	}

	public void setType(Class<T> value) {
		type = value;
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void setUid(String value) {
		uid = value;
	}

	@Override
	public boolean equals(Object obj) {
		// Caption is not compared: two references with uid "a" and the same type but different
		// captions are equal, which matches hashCode.
		if(this == obj)
			return true;
		if(!(obj instanceof EntityReference<?>))
			return false;
		EntityReference<?> other = (EntityReference<?>) obj;
		if(getUid()!=null){
			if(!getUid().equals(other.getUid()))
				return false;
		}else if(other.getUid()!=null)
			return false;
		if(getType()!=null){
			if(!getType().equals(other.getType()))
				return false;
		}else if(other.getType()!=null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals; with uid and type both null the result is 31*(31*1+0)+0
		// = 961.
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	public String toLockKey(){
		// Built on the first call only, e.g. "class com.x.Hotel.42" for uid "42", so later setUid
		// or setType calls leave the cached key as it was; type must be set before the first call.
		if(lockKey==null)
			lockKey = TextUtil.concat("class ", type.getName(), ".", uid);
		return lockKey;
	}

	/**
	 * Overrides method from Object class
	 * @see Object#toString()
	 * @return String object caption
	 */
	@Override
	public String toString(){
		String result = getCaption();
		// A blank or null caption falls back to type and uid, e.g. "{com.x.Hotel: uid=42}"; a null
		// type prints as "null".
		return TextUtil.nonBlank(result)?result.trim():String.format("{%s: uid=%s}", getType()==null?null:getType().getName(), getUid());
	}
	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeString(elm, "uid", getUid());
		// The type name is written unconditionally, so type must be set before serializing.
		XHelper.writeString(elm, "type", getType().getName());
		XHelper.writeString(elm, "caption", getCaption(), true);
	}

	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		XSHelper.writeString(writer, "uid", getUid());
		XSHelper.writeString(writer, "type", getType().getName());
		XSHelper.writeString(writer, "caption", getCaption(), true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void fromXML(Element elm) throws Exception {
		setUid(XHelper.readString(elm, "uid"));
		setType((Class<T>)XHelper.getClass(XHelper.readString(elm, "type")));
		setCaption(XHelper.readString(elm, "caption"));
	}

	@SuppressWarnings("unchecked")
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		String tagName = reader.getName().getLocalPart();
		if ("uid".equals(tagName)) {
			setUid(XSHelper.readString(reader));
			return true;
		}
		if ("type".equals(tagName)) {
			setType((Class<T>)XSHelper.getClass(XSHelper.readString(reader)));
			return true;
		}
		if ("caption".equals(tagName)) {
			setCaption(XSHelper.readString(reader));
			return true;
		}
		return false;
	}

	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		// Reads child start tags until the closing tag of the reference. Unknown children are
		// skipped whole, which keeps the loop on sibling elements.
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			if(!readXMLElement(reader)){
				XSHelper.skipElement(reader);
			}
		}
	}

	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		@SuppressWarnings("unchecked")
		EntityReference<T> clone = (EntityReference<T>) getClass().newInstance();
		clone.copyFrom(this, newUids, uids);
		return clone;
	}

	protected void copyFrom(EntityReference<T> sourceEntityReference, boolean newUids, Map<String, String> uids) throws Exception {
		// uids maps old uids to new ones: with {"a"→"b"}, source uid "a" becomes "b", and a uid
		// absent from the map is kept.
		uid = uids.containsKey(sourceEntityReference.uid) ? uids.get(sourceEntityReference.uid) : sourceEntityReference.uid;
		type = sourceEntityReference.type;
		caption = sourceEntityReference.caption;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields, the same order readObject reads them in; a null type
		// is written as an empty string.
		out.writeUTF(type==null?"":type.getName());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		String className = in.readUTF();
		type = TextUtil.isBlank(className)?null:(Class<T>)XSHelper.getClass(className);
	}

}
