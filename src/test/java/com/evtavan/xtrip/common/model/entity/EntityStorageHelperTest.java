/*
 * Checks that an EntityStorageContext tracks what is done through it. Resolved containers are
 * kept, edits, creations and deletions are reported, and a deleted container no longer resolves.
 * Three stored containers a, b and c, each with a v1 version uid, are loaded from the Backend
 * published by TestModel.
 */
package com.evtavan.xtrip.common.model.entity;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EntityStorageHelperTest {

    @Test
    public void contextReportsChangedAndDeletedContainers() throws Exception {
        TestModel.Backend backend = TestModel.publishEntityStorage();
        for (String uid : List.of("a", "b", "c")) {
            EntityContainer<Doc> stored = EntityContainer.create(new Doc(uid + "-doc", uid), uid);
            stored.getVersionInfo().setUid(uid + "-v1");
            backend.data.put(uid, stored);
        }
        EntityStorageContext ctx = EntityStorageHelper.createContext();
        EntityContainer<Doc> a = EntityStorageHelper.resolve(new EntityReference<>("a", Doc.class, null), ctx);
        EntityContainer<Doc> b = EntityStorageHelper.resolve(new EntityReference<>("b", Doc.class, null), ctx);
        EntityContainer<Doc> c = EntityStorageHelper.resolve(new EntityReference<>("c", Doc.class, null), ctx);
        // An unknown uid resolves to null rather than throwing.
        assertNull(EntityStorageHelper.resolve(new EntityReference<>("none", Doc.class, null), ctx));
        a.getEntity().name = "edited";
        EntityStorageHelper.deleteContainer(b, ctx);
        EntityContainer<Doc> created = EntityStorageHelper.createContainer(new Doc(), ctx);

        // Edited a and the created container are reported as changed, while untouched c and
        // deleted b are not. Set.copyOf drops the order, which the test does not check.
        assertEquals(Set.of(a, created), Set.copyOf(EntityStorageHelper.getChangedContainers(ctx)));
        assertEquals(List.of(b), EntityStorageHelper.getDeletedContainers(ctx));
        // After deleteContainer, b no longer resolves within this context, while c comes back as
        // the same instance resolved earlier.
        assertNull(EntityStorageHelper.resolve(b.toReference(), ctx));
        assertSame(c, EntityStorageHelper.resolve(c.toReference(), ctx));
    }
}
