/*
 * Base for entities whose identity comes from BaseIdentity, adding XML serialization, member
 * access by name and UID-aware cloning. The DOM form carries the UID as a uid child element or a
 * uid attribute. The streaming form writes attributes through writeXMLAttributes and then elements
 * through writeXMLElements, both of which subclasses extend. Cloning builds the copy through
 * newInstance with its final UID and marks it with cloneUidSet, so copyFrom chains leave that UID
 * alone. The copy runs inside the entityClone invocation context.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.InvocationContext;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Base class to all entities.
 */
public abstract class BaseEntity extends BaseIdentity
        implements XSerializable, XSSerializable, XCloneable, Validatable {

    private static final long serialVersionUID = -3405263544767448405L;

    /**
     * Default constructor.
     */
    protected BaseEntity() {
        super();
    }

    /**
     * Setups UID of instance.
     *
     * @param aUid - UID to set up.
     */
    protected BaseEntity(final String aUid) {
        super(aUid);
    }

    @Override
    public String toString() {
        return "{" + getClass().getName() + ": UID=" + getUid() + "}";
    }

    /**
     * Returns value of field with specified name.
     */
    @Override
    public Object getValue(final String memberId) {
        // Only uid is known at this level; any other name fails with IllegalArgumentException, so
        // subclasses handle their own members before delegating here.
        if ("uid".equals(memberId)) return getUid();
        throw new IllegalArgumentException("unknown memberId " + memberId);
    }

    /**
     * Sets value for field with specified name.
     */
    @Override
    public void setValue(final String memberId, final Object value) {
        if ("uid".equals(memberId)) {
            // The value has to be a String, otherwise the cast throws ClassCastException.
            setUid((String) value);
            return;
        }
        throw new IllegalArgumentException("unknown memberId " + memberId);
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        String value = XHelper.readString(elm, "uid");
        // The child element wins; the attribute is consulted only when there is no uid child.
        if (value == null) value = XHelper.readString(elm, "@uid");
        // When neither form is present, the current UID is kept and a warning naming the element
        // path is logged instead of failing.
        if (value == null) {
            LoggerFactory.getLogger(getClass())
                    .warn("no UID found in element " + XmlUtil.getPath(elm));
        } else {
            setUid(value);
        }
    }

    @Override
    public void toXML(Element elm) throws Exception {
        XHelper.writeString(elm, "uid", getUid());
    }

    @Override
    public ValidationContext getValidationContext() {
        throw new IllegalArgumentException();
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected abstract boolean readXMLElement(XMLStreamReader reader) throws Exception;

    @Override
    public final void toXML(XMLStreamWriter writer) throws Exception {
        // Attributes go first because a streaming writer accepts attributes only right after the
        // start tag, before any child content.
        writeXMLAttributes(writer);
        writeXMLElements(writer);
    }

    protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer, "uid", getUid());
    }

    protected void writeXMLAttributes(XMLStreamWriter writer) throws Exception {

    }

    /**
     * True while a clone is being filled. It makes copyFrom leave the UID already chosen for the
     * clone untouched.
     */
    private boolean cloneUidSet;

    public void setCloneUidSet(boolean value) {
        cloneUidSet = value;
    }

    @Override
    public final Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        // The clone gets its final UID up front, derived from this UID, the newUids flag and the
        // shared uids map.
        BaseEntity clone = newInstance(XCloneHelper.getNewUid(getUid(), newUids, uids));
        clone.cloneUidSet = true;
        boolean doExit = InvocationContext.get("entityClone").enter(clone);
        try {
            clone.copyFrom(this, newUids, uids);
            return clone;
        } finally {
            // Reset even when copying fails, so later copyFrom calls on the same object assign
            // UIDs normally.
            clone.cloneUidSet = false;
            if (doExit) InvocationContext.get("entityClone").exit();
        }
    }

    public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
        // Outside cloning, copying also assigns a UID derived from the source by the same rule
        // clone uses.
        if (!cloneUidSet) setUid(XCloneHelper.getNewUid(sourceEntity.getUid(), newUids, uids));
    }

    public abstract BaseEntity newInstance(String uid);

}
