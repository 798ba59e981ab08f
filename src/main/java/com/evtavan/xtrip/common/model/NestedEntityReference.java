/*
 * Extends an entity reference so it points at an entity nested inside a root entity. The inherited
 * uid, type and caption identify the root, and two extra fields hold the nested entity's uid and
 * class. Constructors fill both levels from a container, from an existing reference, or from raw
 * uids and classes. The extra fields are part of equality, hashing, the fallback text of toString,
 * both XML forms and copyFrom.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Use this class to implement a reference to an entity object that is nested inside another entity.
 */
public class NestedEntityReference<Root extends BaseEntity, Nested extends BaseEntity> extends EntityReference<Root> {

	private static final long serialVersionUID = 6301302029755759153L;
	private String nestedEntityUid;
	private Class<Nested> nestedEntityType;

	public NestedEntityReference(){
	}

	/**
	 * The nested entity's toString becomes the caption, and its runtime class, not the declared
	 * Nested bound, is stored as the nested type.
	 */
	public NestedEntityReference(EntityContainer<Root> ect, Nested ett){
		super(ect.getUid(), ect.getEntityType(), ett.toString());
		this.nestedEntityUid = ett.getUid();
		this.nestedEntityType = (Class<Nested>)ett.getClass();
	}
	
	/**
	 * A caption that TextUtil.isBlank judges blank falls back to the nested entity's toString.
	 */
	public NestedEntityReference(EntityContainer<Root> ect, Nested ett, String ettCaption){
		super(ect.getUid(), ect.getEntityType(), !TextUtil.isBlank(ettCaption) ? ettCaption : ett.toString());
		this.nestedEntityUid = ett.getUid();
		this.nestedEntityType = (Class<Nested>)ett.getClass();
	}

	public NestedEntityReference(EntityReference<Root> ref, Nested ett){
		super(ref.getUid(), ref.getType(), ett.toString());
		this.nestedEntityUid = ett.getUid();
		this.nestedEntityType = (Class<Nested>)ett.getClass();
	}

	public NestedEntityReference(EntityReference<Root> ref, Nested ett, String ettCaption){
		super(ref.getUid(), ref.getType(), !TextUtil.isBlank(ettCaption) ? ettCaption : ett.toString());
		this.nestedEntityUid = ett.getUid();
		this.nestedEntityType = (Class<Nested>)ett.getClass();
	}

	/**
	 * Here a blank caption falls back to the root reference's caption, not to anything taken from
	 * the nested entity.
	 */
	public NestedEntityReference(EntityReference<Root> ref, String ettUid, Class<Nested> ettClass, String ettCaption){
		super(ref.getUid(), ref.getType(), TextUtil.isBlank(ettCaption) ? ref.getCaption() : ettCaption);
		this.nestedEntityUid = ettUid;
		this.nestedEntityType = ettClass;
	}
	
	public NestedEntityReference(String ectUid, Class<Root> ectClass, String ettUid, Class<Nested> ettClass, String ettCaption){
		super(ectUid, ectClass, ettCaption);
		this.nestedEntityUid = ettUid;
		this.nestedEntityType = ettClass;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NestedEntityReference<?, ?>))
			return false;
		NestedEntityReference<?, ?> other = (NestedEntityReference<?, ?>) obj;
		// Compares root uid and type plus nested uid and type, and ignores the caption. All four
		// getters must return non-null on this side.
		return
				getUid().equals(other.getUid()) && 
				getType().equals(other.getType()) && 
				getNestedEntityUid().equals(other.getNestedEntityUid()) && 
				getNestedEntityType().equals(other.getNestedEntityType());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the parent's hash, then folds in the nested uid and the nested class with
		// multiplier 31, counting null as 0.
		int result = super.hashCode();
		result = prime * result + ((nestedEntityUid == null) ? 0 : nestedEntityUid.hashCode());
		result = prime * result + ((nestedEntityType == null) ? 0 : nestedEntityType.hashCode());
		return result;
	}	

	@Override
	public String toString(){
		// A non-null caption is returned as is. Otherwise both levels are printed as class name
		// and uid, with null standing for a missing class.
		String result = getCaption();
		return result != null ? result :
			String.format("{%s: uid=%s, %s: uid=%s}",
					getType()==null? null : getType().getName(), getUid(),
					getNestedEntityType()==null? null : getNestedEntityType().getName(),
					getNestedEntityUid());
	}

	@Override
	public void toXML(Element elm) throws Exception{
		super.toXML(elm);
		XHelper.writeString(elm, "nestedEntityUid", getNestedEntityUid());
		// The nested type is written as its class name; the readers below turn that name back into
		// a class through the helpers' getClass.
		XHelper.writeString(elm, "nestedEntityType", getNestedEntityType().getName());
	}

	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		super.toXML(writer);
		XSHelper.writeString(writer, "nestedEntityUid", getNestedEntityUid());
		XSHelper.writeString(writer, "nestedEntityType", getNestedEntityType().getName());
	}

	@Override
	public void fromXML(Element elm) throws Exception{
		super.fromXML(elm);
		setNestedEntityUid(XHelper.readString(elm, "nestedEntityUid"));
		//noinspection unchecked
		setNestedEntityType((Class<Nested>) XHelper.getClass(XHelper.readString(elm, "nestedEntityType")));
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		// Handles the two nested elements by local name and passes every other element to the
		// parent reader. It returns true when this class consumed the element.
		String tagName = reader.getName().getLocalPart();
		if ("nestedEntityUid".equals(tagName)) {
			setNestedEntityUid(XSHelper.readString(reader));
			return true;
		}
		if ("nestedEntityType".equals(tagName)) {
			//noinspection unchecked
			setNestedEntityType((Class<Nested>) XSHelper.getClass(XSHelper.readString(reader)));
			return true;
		}
		return super.readXMLElement(reader);
	}

	public String getNestedEntityUid(){			return nestedEntityUid;}
	public void setNestedEntityUid(String value){this.nestedEntityUid = value;}

	public Class<Nested> getNestedEntityType(){			return nestedEntityType;}
	public void setNestedEntityType(Class<Nested> value){this.nestedEntityType = value;}

	@Override
	protected void copyFrom(EntityReference<Root> sourceEntityReference, boolean newUids, Map<String, String> uids) throws Exception {
		super.copyFrom(sourceEntityReference, newUids, uids);
		// The source must be a NestedEntityReference. If uids has an entry for the source's nested
		// uid, the mapped uid is used; for example, with uids {a→b}, a source uid of a becomes b.
		// Otherwise the uid is copied unchanged.
		NestedEntityReference source = (NestedEntityReference) sourceEntityReference;
		this.nestedEntityUid = uids.containsKey(source.nestedEntityUid) ? uids.get(source.nestedEntityUid) : source.nestedEntityUid;
		this.nestedEntityType = (Class<Nested>) source.nestedEntityType;
	}
}
