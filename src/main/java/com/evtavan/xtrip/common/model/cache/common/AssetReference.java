/*
 * Holds the uid, class and caption of a BaseAsset without holding the asset itself, so it can be
 * compared and serialized in its place. It is built from an asset, taking the runtime class and
 * the asset's toString as caption, or from the three values directly. Equality uses uid and type
 * while the hash uses only uid, so equal references always share a hash. It is written to DOM
 * elements and XML streams as "uid", "type" (class name) and "caption", but read back only from a
 * DOM element.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Тип, реализующий ссылку на объект класса BaseAsset. <br>
 * Хранит информацию об объекте, но не хранит сам объект.
 */
public class AssetReference<T extends BaseAsset> implements Identity, Serializable, XSerializable,
	XSSerializable {
    private static final long serialVersionUID = 397358526359524387L;
    private String uid;
    private String caption;
    private Class<T> type;

    /**
     * Leaves every field null; fromXML fills them in.
     */
    public AssetReference() {
    }

    @SuppressWarnings("unchecked")
    public AssetReference(T ect) {
	setUid(ect.getUid());
	// getClass gives the runtime class, which may be a subclass of T, hence the unchecked cast.
	setType((Class<T>) ect.getClass());
	// The caption is fixed at construction; later changes to the asset do not update it.
	setCaption(ect.toString());
    }

    public AssetReference(String etcUid, Class<T> etCls, String etCaption) {
	setUid(etcUid);
	setType(etCls);
	setCaption(etCaption);
    }

    public String getCaption() {
	return caption;
    }

    public void setCaption(String value) {
	this.caption = value;
    }

    public Class<T> getType() {
	return type;
    }

    public void setType(Class<T> value) {
	this.type = value;
    }

    @Override
    public String getUid() {
	return uid;
    }

    @Override
    public void setUid(String value) {
	this.uid = value;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (!(obj instanceof AssetReference<?>))
	    return false;
	AssetReference<?> other = (AssetReference<?>) obj;
	// Same uid with different classes is not equal; uid and type must be set before equals or
	// hashCode are called.
	return getUid().equals(other.getUid()) && getType().equals(other.getType());
    }

    @Override
    public int hashCode() {
	return getUid().hashCode();
    }

    @Override
    public String toString() {
	return getCaption();
    }

    @Override
    public void toXML(Element elm) throws Exception {
	XHelper.writeString(elm, "uid", getUid());
	XHelper.writeString(elm, "type", getType().getName());
	XHelper.writeString(elm, "caption", getCaption(), true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fromXML(Element elm) throws Exception {
	setUid(XHelper.readString(elm, "uid"));
	// The stored class name is resolved back to a Class, so the class must be loadable when
	// reading.
	setType((Class<T>) XHelper.getClass(XHelper.readString(elm, "type")));
	setCaption(XHelper.readString(elm, "caption"));
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
	// Streaming input is rejected; only the DOM form can be read.
	throw new UnsupportedOperationException();
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
	XSHelper.writeString(writer, "uid", getUid());
	XSHelper.writeString(writer, "type", getType().getName());
	XSHelper.writeString(writer, "caption", getCaption(), true);
    }

}
