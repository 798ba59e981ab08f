/*
 * Records a snapshot of a removed asset, entity or dictionary item: its uid, class, caption,
 * deletion time and the kind of container it came from. The three typed constructors fill that
 * snapshot from the source object. The default and uid constructors leave it empty, for setters,
 * copyFrom or XML reading to fill. The same five values pass through DOM writing and reading
 * (toXML/fromXML), streaming writing and reading (writeXMLElements/readXMLElement) and copyFrom,
 * all under the same element names.
 */
package com.evtavan.xtrip.common.model.tasks.standard;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.cache.common.ContentType;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Объект-рессылка на удаленный ассет или сущность
 */
public class DeletedObjectReference extends BaseAsset {

	private static final long serialVersionUID = 802121169485001604L;

	/**
	 * Names the five reference properties, one per field of the same name.
	 */
	public enum Property {
		
		/**
		 * @model.ru Реф:UID
		 */
		refUid,
		
		/**
		 * @model.ru Реф:Тип
		 */
		refType,
		
		/**
		 * @model.ru Реф:Описание
		 */
		refCaption,

		/**
		 * @model.ru Реф:Удален
		 */
		refDeleted, 
		
		/**
		 * @model.ru Тип контейнера
		 */
		contentType
		
	}

	private String refUid;
	
	private Class<?> refType;
	
	private String refCaption;
	
	/**
	 * Starts as the construction time, so each constructor path has a deletion time; fromXML,
	 * readXMLElement and copyFrom overwrite it.
	 */
	private Date refDeleted = new Date();
	
	private ContentType contentType;
	
	/**
	 * По умолчанию
	 */
	public DeletedObjectReference(){		
	}
	
	/**
	 * По UID
	 */
	public DeletedObjectReference(String aUid){
		// Sets only this object's own uid; refType stays null until set, and toXML and
		// writeXMLElements call getRefType().getName(), so refType must be set before either runs.
		super(aUid);
	}
	
	/**
	 * По ассету
	 * @param asset
	 */
	public DeletedObjectReference(BaseAsset asset){
		// The implicit no-arg super constructor runs here, so refUid holds the deleted asset's
		// uid, not this reference's own uid; the caption is the asset's toString at the moment of
		// creation.
		refUid = asset.getUid();
		refType = asset.getClass();
		refCaption = asset.toString();
		contentType = ContentType.ASSET;
	}
	
	/**
	 * По сущности
	 * @param etc
	 */
	public DeletedObjectReference(EntityContainer<?> etc){
		refUid = etc.getUid();
		// For entities the type comes from getEntityType rather than the container's own class,
		// and the caption from the wrapped entity's toString.
		refType = etc.getEntityType();
		refCaption = etc.getEntity().toString();
		contentType = ContentType.ENTITY;
	}
	
	/**
	 * По справочнику
	 * @param dictionary
	 */
	public DeletedObjectReference(BaseDictionary dictionary){
		refUid = dictionary.getUid();
		refType = dictionary.getClass();
		refCaption = dictionary.toString();
		contentType = ContentType.DICTIONARY;
	}
	
	/**
	 * @model.ru Реф:UID
	 */
	public String getRefUid() {
		return refUid;
	}

	/**
	 * @model.ru Реф:UID
	 */
	public void setRefUid(String refUid) {
		this.refUid = refUid;
	}

	/**
	 * @model.ru Реф:Тип
	 */
	public Class<?> getRefType() {
		return refType;
	}

	/**
	 * @model.ru Реф:Тип
	 */
	public void setRefType(Class<?> refType) {
		this.refType = refType;
	}

	/**
	 * @model.ru Реф:Описание
	 */
	public String getRefCaption() {
		return refCaption;
	}

	/**
	 * @model.ru Реф:Описание
	 */
	public void setRefCaption(String refCaption) {
		this.refCaption = refCaption;
	}

	/**
	 * @model.ru Реф:Удален
	 */
	public Date getRefDeleted() {
		return refDeleted;
	}

	/**
	 * @model.ru Реф:Удален
	 */
	public void setRefDeleted(Date refModified) {
		this.refDeleted = refModified;
	}

	/**
	 * @model.ru Тип контейнера
	 */
	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * @model.ru Тип контейнера
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	@Override
	public void toXML(Element elm) throws Exception {
		super.toXML(elm);
		XHelper.writeString(elm, "refuid", getRefUid());
		// The class is stored by its fully qualified name; fromXML turns it back into a Class
		// through XHelper.getClass.
		XHelper.writeString(elm, "reftype", getRefType().getName());
		XHelper.writeString(elm, "refcaption", getRefCaption(), true);
		XHelper.writeDate(elm, "refdeleted", getRefDeleted());
		XHelper.writeEnum(elm, "contentType", getContentType());
	}
	
	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
		// Uses the same tag names as toXML, and readXMLElement matches these same names.
		XSHelper.writeString(writer, "refuid", getRefUid());
		XSHelper.writeString(writer, "reftype", getRefType().getName());
		XSHelper.writeString(writer, "refcaption", getRefCaption(), true);
		XSHelper.writeDate(writer, "refdeleted", getRefDeleted());
		XSHelper.writeEnum(writer, "contentType", getContentType());
	}
	
	@Override
	protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String, String> uids) throws Exception{
		// The cast throws ClassCastException if the source is any other BaseAsset type; only the
		// Date is cloned, so changing the copy's date object leaves the source untouched.
		DeletedObjectReference source = (DeletedObjectReference)sourceAsset;
		setRefUid(source.getRefUid());
		setRefType(source.getRefType());
		setRefCaption(source.getRefCaption());
		setRefDeleted(XCloneHelper.cloneDate(source.getRefDeleted()));
		setContentType(source.getContentType());
	}
	
	@Override
	public void fromXML(Element elm) throws Exception {
		super.fromXML(elm);
		setRefUid(XHelper.readString(elm, "refuid"));
		setRefType(XHelper.getClass(XHelper.readString(elm, "reftype")));
		setRefCaption(XHelper.readString(elm, "refcaption"));
		setRefDeleted(XHelper.readDate(elm, "refdeleted"));
		setContentType(XHelper.readEnum(elm, "contentType", ContentType.class));
	}
	
	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		// Tags are matched by local name only, so any namespace prefix is ignored.
		String tagName = reader.getName().getLocalPart();
		if("refuid".equals(tagName)){
			setRefUid(XSHelper.readString(reader));
			return true;
		}
		if("reftype".equals(tagName)){
			setRefType(XSHelper.getClass(XSHelper.readString(reader)));
			return true;
		}
		if("refcaption".equals(tagName)){
			setRefCaption(XSHelper.readString(reader));
			return true;
		}
		if("refdeleted".equals(tagName)){
			setRefDeleted(XSHelper.readDate(reader));
			return true;
		}
		if("contentType".equals(tagName)){
			setContentType(XSHelper.readEnum(reader, ContentType.class));
			return true;
		}
		
		// False tells the caller that this element is not one of the five handled here.
		return false;
	}


	
}
