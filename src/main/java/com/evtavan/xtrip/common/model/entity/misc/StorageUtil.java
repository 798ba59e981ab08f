/*
 * Static helpers over the storage returned by EntityStorage.get(): resolving a reference to its
 * entity, saving with a data source stamp, restoring an older version as a newly saved version,
 * and reading a reference's caption. A null reference yields null from getEntity and captionOf.
 */
package com.evtavan.xtrip.common.model.entity.misc;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.XCloneModelHelper;
import com.evtavan.xtrip.common.model.entity.EntityStorage;

public class StorageUtil {

    public static <T extends BaseEntity> T getEntity(EntityReference<T> ref) {
        // A null reference and a null container from resolve both give null; for a null reference
        // the storage is not called.
        EntityContainer<T> ctr = ref != null ? EntityStorage.get().resolve(ref) : null;
        return ctr == null ? null : ctr.getEntity();

    }

    public static <T extends BaseEntity> EntityContainer<T> save(EntityContainer<T> ctr, String dataSource, boolean withCheckPoint) {
        // Stamps the passed container itself before saving it.
        ctr.getVersionInfo().setDataSource(dataSource);
        return EntityStorage.get().save(ctr, withCheckPoint);
    }

    public static <T extends BaseEntity> EntityContainer<T> restore(EntityReference<T> ref, int version) throws Exception {
        EntityContainer<T> ctr = EntityStorage.get().load(ref.getType(), ref.getUid(), version);
        if (ctr == null) {
            // Reports version plus one, so a call with version 0 names version 1 in the message;
            // the version notes below use the same offset.
            throw new RuntimeException(String.format("failed loading version %s of entity %s", version + 1, ref));
        }
        EntityContainer<T> newCtr = new EntityContainer<>(ctr.getEntityType());
        // Works on a copy so the loaded container stays unchanged.
        XCloneModelHelper.copy(ctr, newCtr);
        newCtr.setUid(ctr.getUid());
        // Clears the creation, modification and version uid values copied from the old version so
        // they are not carried into the save.
        newCtr.getVersionInfo().setCreated(null);
        newCtr.getVersionInfo().setCreatedBy(null);
        newCtr.getVersionInfo().setModified(null);
        newCtr.getVersionInfo().setModifiedBy(null);
        newCtr.getVersionInfo().setUid(null);
        newCtr.getVersionInfo().setVersionNotes("restored from version " + (ctr.getVersionInfo().getVersionNumber() + 1));
        newCtr.getVersionInfo().setDataSource("forced-completing");
        // Saved with a checkpoint; the returned container replaces the local copy.
        newCtr = EntityStorage.get().save(newCtr, true);
        return newCtr;
    }
    
    public static <E extends BaseEntity> Object captionOf(EntityReference<E> entRef) {
		return entRef==null?null:entRef.getCaption();
	}
    
    
}
