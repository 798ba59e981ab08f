/*
 * Checks two parts of the storage layer against the backend map that
 * TestModel.publishEntityStorage publishes. The first check is that StorageUtil.restore builds a
 * new container, stores it back in the backend under the same reference key and clears both
 * authors in its version info. The second check is that IrrelevanceTolerantEntityStorage, once set
 * tolerant, adds the irrelevance-tolerant flag to each load's context while leaving an explicit
 * caller value unchanged.
 */
package com.evtavan.xtrip.common.model.entity.misc;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageLoadParameters;

import org.junit.Test;

public class StorageUtilTest {

    @Test
    public void restoreClearsAuthorsOfTheOldVersion() throws Exception {
        TestModel.Backend backend = TestModel.publishEntityStorage();
        EntityContainer<Doc> old = EntityContainer.create(new Doc("d", "v1"), "r");
        old.getVersionInfo().setCreatedBy("ann");
        old.getVersionInfo().setModifiedBy("bob");
        // Stored under "r", the key the container was created with, so restore can find it through
        // old.toReference().
        backend.data.put("r", old);

        EntityContainer<Doc> restored = StorageUtil.restore(old.toReference(), 1);
        assertNotSame(old, restored);
        // assertSame shows that restore writes its result into the backend, not only returns it.
        assertSame(restored, backend.data.get("r"));
        assertEquals("v1", restored.getEntity().name);
        assertNull(restored.getVersionInfo().getCreatedBy());
        assertNull(restored.getVersionInfo().getModifiedBy());
    }

    @Test
    public void tolerantWrapperMarksReadsForTheBackend() throws Exception {
        TestModel.Backend backend = TestModel.publishEntityStorage();
        IrrelevanceTolerantEntityStorage storage = new IrrelevanceTolerantEntityStorage(EntityStorage.get());
        storage.setTolerant(true);
        storage.load(Doc.class, "t1");
        // Index 1 of backend.last is read as the load parameters of the latest load; with no
        // parameters given, the wrapper itself supplies TRUE.
        assertEquals(Boolean.TRUE, ((EntityStorageLoadParameters) backend.last[1]).getContext()
                .get(IrrelevanceTolerantEntityStorage.IRRELEVANCE_TOLERANT_QUERY));
        // The caller sets false explicitly, and that value must survive even though the wrapper is
        // tolerant.
        storage.load(Doc.class, "t2", new EntityStorageLoadParameters().context(IrrelevanceTolerantEntityStorage.IRRELEVANCE_TOLERANT_QUERY, false));
        assertEquals(Boolean.FALSE, ((EntityStorageLoadParameters) backend.last[1]).getContext()
                .get(IrrelevanceTolerantEntityStorage.IRRELEVANCE_TOLERANT_QUERY));
    }
}
