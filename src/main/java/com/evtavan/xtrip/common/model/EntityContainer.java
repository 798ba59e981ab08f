/*
 * Wraps an entity with bookkeeping: creation and modification dates and authors, status, update
 * policy, version info, version count and revision. It also keeps the entity's class, which is
 * used to create the entity lazily. The entity is built on the first getEntity call from
 * entityType, so the type has to be set before any reading or copying touches the entity. Both XML
 * forms write the metadata and place the entity under a version element, and readers restore
 * defaults for missing status, policy and count. Cloning copies the metadata and clones the
 * wrapped entity in place under its own derived UID.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.InvocationContext;
import com.evtavan.xtrip.common.util.UUIDGenerator;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Base class for all entity containers.
 *
 * @param <T> - type to contain.
 */
public class EntityContainer<T extends BaseEntity> extends BaseEntity {

    private static final long serialVersionUID = 4572474451834905193L;

    /**
     * Creates new EntityContainer for new UID and specified entity.
     */
    public static <T extends BaseEntity> EntityContainer<T> create(final T entity) {
        // The container's type is the entity's runtime class, and the delegated constructor
        // generates a fresh container UID.
        EntityContainer<T> result = new EntityContainer<>((Class<T>) entity.getClass());
        result.entity = entity;
        return result;
    }

    /**
     * Creates new EntityContainer for specified UID and entity.
     */
    public static <T extends BaseEntity> EntityContainer<T> create(final T entity, final String uid) {
        EntityContainer<T> result = new EntityContainer<>((Class<T>) entity.getClass(), uid);
        result.entity = entity;
        return result;
    }


    private Date created = new Date();
    private Date modified = new Date();
    private String createdBy;
    private String modifiedBy;
    /**
     * Status and update policy start as EDIT and OVERWRITE, and both XML readers restore these
     * defaults when the stored value is missing.
     */
    private EntityStatus status = EntityStatus.EDIT;
    private T entity;
    /**
     * Final, so reading and copying fill this one instance in place rather than replacing it.
     */
    private final VersionInfo versionInfo = new VersionInfo(null);
    private int versionsCount = 1;
    private Class<T> entityType;
    private UpdatePolicy updatePolicy = UpdatePolicy.OVERWRITE;
    /**
     * Null when no revision is known; written and read back as a nullable long.
     */
    private Long revision;

    /**
     * Default constructor.
     */
    public EntityContainer() {
        super();
    }

    /**
     * Setups entity type.
     *
     * @param cls - entity class.
     */
    public EntityContainer(final Class<T> cls) {
        super(UUIDGenerator.generate(true).toString());
        this.entityType = cls;
    }

    /**
     * Setups entity type and UID.
     *
     * @param cls - entity class.
     * @param uid - UID string.
     */
    public EntityContainer(final Class<T> cls, final String uid) {
        super(uid);
        this.entityType = cls;
    }

    public Class<T> getEntityType() {
        return entityType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(final Date value) {
        created = value;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(final Date value) {
        modified = value;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(final String value) {
        createdBy = value;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(final String value) {
        modifiedBy = value;
    }

    public EntityStatus getStatus() {
        return status;
    }

    public void setStatus(final EntityStatus value) {
        status = value;
    }

    /**
     * Returns entity, contained by this container.
     */
    public T getEntity() {
        // Lazy creation needs entityType set and a no-argument constructor the reflective call can
        // use. Reflection failures surface as an Error, and a call on an empty container creates
        // and stores a blank entity.
        if (entity == null) {
            try {
                entity = entityType.newInstance();
            } catch (Exception e) {
                throw new Error("failed creating new entity instance", e);
            }
        }
        return entity;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public int getVersionsCount() {
        return versionsCount;
    }

    public void setVersionsCount(final int value) {
        versionsCount = value;
    }

    public EntityReference<T> toReference() {
        // Goes through getEntity, so on an empty container a blank entity is created and its
        // toString becomes the reference label.
        return new EntityReference<T>(getUid(), getEntityType(), getEntity().toString());
    }

    public void setUpdatePolicy(final UpdatePolicy value) {
        updatePolicy = value;
    }

    public UpdatePolicy getUpdatePolicy() {
        return updatePolicy;
    }

    /**
     * Returns revision.
     *
     * @return revision, revision pointer
     */
    public Long getRevision() {
        return revision;
    }

    @Override
    public void fromXML(final Element elm) throws Exception {
        super.fromXML(elm);
        // The type is read before the version element below because getEntity builds the entity
        // from it. The DOM lookup finds it wherever it sits among the children.
        entityType = (Class<T>) Class.forName(XHelper.readString(elm, "entityType"));
        created = XHelper.readDate(elm, "created");
        modified = XHelper.readDate(elm, "modified");
        createdBy = XHelper.readString(elm, "createdBy");
        modifiedBy = XHelper.readString(elm, "modifiedBy");
        status = XHelper.readEnum(elm, "status", EntityStatus.class);
        // A missing status leaves null, which is replaced by the field's starting default.
        if (status == null) status = EntityStatus.EDIT;
        updatePolicy = XHelper.readEnum(elm, "updatePolicy", UpdatePolicy.class);
        if (updatePolicy == null) updatePolicy = UpdatePolicy.OVERWRITE;
        Element versionElm = XmlUtil.getElement(elm, "version");
        if (versionElm != null) {
            // The entity is filled only when a version element exists. Otherwise it stays unset
            // until getEntity creates a blank one.
            getEntity().fromXML(versionElm);
        }
        Element versionInfoElm = XmlUtil.getElement(elm, "versionInfo");
        if (versionInfoElm != null) {
            versionInfo.fromXML(versionInfoElm);
        }
        // An absent count falls back to 1, matching the field's initial value.
        versionsCount = XHelper.readInt(elm, "versionsCount", 1);
        revision = XHelper.readLong(elm, "revision");
    }

    @Override
    protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
        // Handles a single child element by its local name and returns true when it consumed it.
        // False tells the caller the tag belongs to some other reader.
        String tagName = reader.getName().getLocalPart();
        if ("entityType".equals(tagName)) {
            entityType = (Class<T>) Class.forName(XSHelper.readString(reader));
            return true;
        }
        if ("created".equals(tagName)) {
            created = XSHelper.readDate(reader);
            return true;
        }
        if ("modified".equals(tagName)) {
            modified = XSHelper.readDate(reader);
            return true;
        }
        if ("createdBy".equals(tagName)) {
            createdBy = XSHelper.readString(reader);
            return true;
        }
        if ("modifiedBy".equals(tagName)) {
            modifiedBy = XSHelper.readString(reader);
            return true;
        }
        if ("status".equals(tagName)) {
            status = XSHelper.readEnum(reader, EntityStatus.class);
            if (status == null) status = EntityStatus.EDIT;
            return true;
        }
        if ("updatePolicy".equals(tagName)) {
            updatePolicy = XSHelper.readEnum(reader, UpdatePolicy.class);
            if (updatePolicy == null) updatePolicy = UpdatePolicy.OVERWRITE;
            return true;
        }
        if ("version".equals(tagName)) {
            // Depends on entityType having been read from an earlier element, since getEntity
            // creates the entity from it.
            getEntity().fromXML(reader);
            return true;
        }
        if ("versionInfo".equals(tagName)) {
            versionInfo.fromXML(reader);
            return true;
        }
        if ("versionsCount".equals(tagName)) {
            versionsCount = XSHelper.readInt(reader, 1);
            return true;
        }
        if ("revision".equals(tagName)) {
            this.revision = XSHelper.readLong(reader);
            return true;
        }
        return false;
    }

    @Override
    public void toXML(final Element elm) throws Exception {
        super.toXML(elm);
        XHelper.writeDate(elm, "created", created);
        XHelper.writeDate(elm, "modified", modified);
        XHelper.writeString(elm, "createdBy", createdBy);
        XHelper.writeString(elm, "modifiedBy", modifiedBy);
        XHelper.writeEnum(elm, "status", status);
        XHelper.writeEnum(elm, "updatePolicy", updatePolicy);
        // Only an existing entity is written; a container whose entity was never created omits the
        // version element.
        if (entity != null) {
            entity.toXML(XmlUtil.addElement(elm, "version"));
        }
        versionInfo.toXML(XmlUtil.addElement(elm, "versionInfo"));
        XHelper.writeInt(elm, "versionsCount", versionsCount);
        // In the DOM form the type may follow the version element, because the DOM reader looks it
        // up by name.
        XHelper.writeString(elm, "entityType", entityType.getName());
        XHelper.writeLong(elm, "revision", revision);
    }

    @Override
    protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
        super.writeXMLElements(writer);
        XSHelper.writeDate(writer, "created", created);
        XSHelper.writeDate(writer, "modified", modified);
        XSHelper.writeString(writer, "createdBy", createdBy);
        XSHelper.writeString(writer, "modifiedBy", modifiedBy);
        XSHelper.writeEnum(writer, "status", status);
        XSHelper.writeEnum(writer, "updatePolicy", updatePolicy);
        // A streaming reader needs the type before the version element.
        XSHelper.writeString(writer, "entityType", entityType.getName());
        if (entity != null) {
            writer.writeStartElement("version");
            entity.toXML(writer);
            writer.writeEndElement();
        }
        writer.writeStartElement("versionInfo");
        versionInfo.toXML(writer);
        writer.writeEndElement();
        XSHelper.writeInt(writer, "versionsCount", versionsCount);
        XSHelper.writeLong(writer, "revision", revision);
    }

    @Override
    public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
        super.copyFrom(sourceEntity, newUids, uids);
        EntityContainer<T> source = (EntityContainer<T>) sourceEntity;
        // Copied before getEntity is called below, so the target entity can be instantiated from
        // this type.
        entityType = source.entityType;
        created = XCloneHelper.cloneDate(source.created);
        modified = XCloneHelper.cloneDate(source.modified);
        createdBy = source.createdBy;
        modifiedBy = source.modifiedBy;
        status = source.status;
        updatePolicy = source.updatePolicy;
        if (source.entity != null) {
            // The wrapped entity's UID is derived from the source entity's UID. It is then flagged
            // so its own copyFrom chain keeps that UID, as BaseEntity.clone does for the
            // container.
            getEntity().setUid(XCloneHelper.getNewUid(source.entity.getUid(), newUids, uids));
            getEntity().setCloneUidSet(true);
            boolean doExit = InvocationContext.get("entityClone").enter(getEntity());
            try {
                getEntity().copyFrom(source.entity, newUids, uids);
            } finally {
                // Reset in finally, so a failed copy does not leave the entity's flag set.
                getEntity().setCloneUidSet(false);
                if (doExit) InvocationContext.get("entityClone").exit();
            }
        }
        // Copied into the existing final instance rather than replacing it.
        this.versionInfo.copyFrom(source.versionInfo, newUids, uids);
        this.versionsCount = source.versionsCount;
        this.revision = source.revision;
    }

    @Override
    public String toString() {
        return String.format("{container for %s: UID=%s}", entityType.getName(), getUid());
    }

    @Override
    public BaseEntity newInstance(String uid) {
        // The type is left null here; clone goes straight to copyFrom, which sets entityType from
        // the source before the entity is built.
        return new EntityContainer<T>(null, uid);
    }

}
