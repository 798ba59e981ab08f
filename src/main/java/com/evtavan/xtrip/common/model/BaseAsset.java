/*
 * Base for serializable assets identified by a UID string, which drives equality, hashing and
 * toString. The UID is either generated or supplied at construction. The DOM form reads and writes
 * uid and modified child elements. Streaming output writes those same two elements and then hands
 * over to writeXMLElements, while streaming input is refused. Cloning builds a fresh instance
 * reflectively, sets its UID and date, and then lets the subclass copy its own state through
 * copyFrom.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.UUIDGenerator;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Entity supposed to be uniquely identified by UID.
 */
public abstract class BaseAsset
        implements Identity, XSerializable, XSSerializable, Serializable, XCloneable {

    private static final long serialVersionUID = 8393183529376854212L;

    /**
     * Field names of this class.
     */
    public static enum Property {
        uid, modified
    }

    private String uid;

    private Date modified;

    /**
     * Generates new UID.
     */
    protected BaseAsset() {
        // Each instance made through this constructor receives its own generated UID string.
        uid = UUIDGenerator.generate(true).toString();
    }

    /**
     * Setup UID for instance.
     *
     * @param aUid - UID value.
     */
    protected BaseAsset(final String aUid) {
        uid = aUid;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(final Date modifiedValue) {
        this.modified = modifiedValue;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(final String value) {
        uid = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BaseAsset)) return false;
        // Equality rests on the UID alone, so assets of different subclasses with the same UID
        // compare equal; the uid field has to be non-null for this call.
        return uid.equals(((BaseAsset) obj).uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return String.format("{%s: UID=%s}", getClass().getName(), getUid());
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        uid = XHelper.readString(elm, "uid");
        modified = XHelper.readDate(elm, "modified");
    }

    @Override
    public final void fromXML(XMLStreamReader reader) throws Exception {
        // Final, so no subclass can read the streaming form; only the DOM form can be read back.
        throw new UnsupportedOperationException();
    }

    protected abstract boolean readXMLElement(XMLStreamReader reader) throws Exception;

    @Override
    public void toXML(Element elm) throws Exception {
        XHelper.writeString(elm, "uid", uid);
        XHelper.writeDate(elm, "modified", modified);
    }

    @Override
    public final void toXML(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer, "uid", uid);
        XSHelper.writeDate(writer, "modified", modified);
        // The base uid and modified elements always come first, followed by whatever the subclass
        // writes.
        writeXMLElements(writer);
    }

    protected abstract void writeXMLElements(XMLStreamWriter writer) throws Exception;

    @Override
    public final Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        // The concrete class needs an accessible no-argument constructor. That constructor
        // generates a UID, which the next line overwrites.
        BaseAsset clone = (BaseAsset) getClass().newInstance();
        clone.uid = XCloneHelper.getNewUid(uid, newUids, uids);
        clone.modified = XCloneHelper.cloneDate(modified);
        // The subclass copies its fields last, after the clone's UID and date are already in
        // place.
        clone.copyFrom(this, newUids, uids);
        return clone;
    }

    protected abstract void copyFrom(BaseAsset source, boolean newUids, Map<String, String> uids) throws Exception;

}
