/*
 * Checks the entity storage published by TestModel over its in-memory Backend. Repeated loads and
 * identical searches reach the backend once, a change reported through the modification feed
 * evicts both kinds of cache entry, and a backend failure surfaces as a StorageException. byName
 * builds the equality query on the name property that each search uses.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;
import com.evtavan.xtrip.common.model.TestModel.DocIndex;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.cache.EntityCacheManager;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;

import org.junit.Test;

public class AECManagerTest {

    private static SearchQuery byName(String name) {
        SearchQuery q = new SearchQuery();
        q.getCriteria().getCriterions().add(SearchCriterion.eq("name", name));
        return q;
    }

    @Test
    public void loadsOnceSearchesAndEvictsOnChange() throws Exception {
        TestModel.Backend backend = TestModel.publishEntityStorage();
        EntityContainer<Doc> ctr = EntityContainer.create(new Doc("d1", "first"), "c1");
        backend.data.put("c1", ctr);
        // Searches return whatever rows the backend holds, so a plain string is enough to compare
        // against.
        backend.rows.add("row of c1");

        assertSame(ctr, EntityStorage.get().load(Doc.class, "c1"));
        assertSame(ctr, EntityStorage.get().load(Doc.class, "c1"));
        assertEquals(1, backend.calls("load"));
        assertEquals(backend.rows, EntityStorage.get().search(DocIndex.class, byName("first")).getData());
        assertEquals(backend.rows, EntityStorage.get().search(DocIndex.class, byName("first")).getData());
        assertEquals(1, backend.calls("search"));

        // Queues a change to c1. check() polls the feed, which drains it, and drops what the cache
        // held for c1.
        backend.changes.add(new ModificationData<>(new EntityReference<>("c1", Doc.class, null), new String[0]));
        EntityCacheManager.get().check();
        EntityStorage.get().load(Doc.class, "c1");
        EntityStorage.get().search(DocIndex.class, byName("first"));
        assertEquals(2, backend.calls("load"));
        // Both counts rise to 2, so the one change evicted the cached container and the DocIndex
        // search result alike.
        assertEquals(2, backend.calls("search"));
    }

    @Test
    public void backendFailureComesBackAsStorageException() throws Exception {
        TestModel.Backend backend = TestModel.publishEntityStorage();
        IllegalStateException cause = new IllegalStateException("db down");
        // The failure is set after publishing, so the manager's setup calls on the factory still
        // succeed and only the load fails.
        backend.failure = cause;
        try {
            EntityStorage.get().load(Doc.class, "c2");
            fail();
        } catch (StorageException e) {
            // The proxy rethrows the runtime exception as it is, and the storage wraps it.
            // getRootCause looks through any wrapping to the original exception.
            assertSame(cause, com.google.common.base.Throwables.getRootCause(e));
        }
    }
}
