/*
 * Checks that the asset storage published by TestModel passes saves through to the backend and
 * answers repeated loads and identical searches from its cache. It also checks that cloning an
 * asset without groups yields an empty group collection.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.util.XCloneHelper;

import java.util.List;

import org.junit.Test;

public class CachedAssetsStorageTest {

    @Test
    public void savesLoadsAndSearchesThroughTheCache() throws Exception {
        TestModel.Backend backend = TestModel.publishAssetsStorage();
        ModifiedObjectReference asset = new ModifiedObjectReference("m1");
        asset.setRefCaption("first");
        AssetsStorage.get().save(asset);
        assertSame(asset, backend.data.get("m1"));

        assertSame(asset, AssetsStorage.get().load(ModifiedObjectReference.class, "m1"));
        assertSame(asset, AssetsStorage.get().load(ModifiedObjectReference.class, "m1"));
        assertNull(AssetsStorage.get().load(ModifiedObjectReference.class, "none"));
        assertNull(AssetsStorage.get().load(ModifiedObjectReference.class, "none"));
        // Four loads over two uids reach the backend only twice.
        assertEquals(2, backend.calls("load"));

        backend.rows.add(asset);
        // Each pass builds a new but equal query. The second pass is answered from the cache,
        // which leaves a single backend search.
        for (int i = 0; i < 2; i++) {
            SearchQuery query = new SearchQuery();
            query.getCriteria().getCriterions().add(SearchCriterion.eq("refCaption", "first"));
            assertEquals(List.of(asset), AssetsStorage.get().search(ModifiedObjectReference.class, query).getData());
        }
        assertEquals(1, backend.calls("search"));
    }

    @Test
    public void cloneKeepsMissingGroups() throws Exception {
        ModifiedObjectReference asset = new ModifiedObjectReference("m2");
        asset.setRefCaption("no groups");
        // No storage is involved: XCloneHelper copies the asset directly, and isEmpty on the copy
        // requires its groups to be non-null.
        ModifiedObjectReference copy = XCloneHelper.clone(asset);
        assertEquals("no groups", copy.getRefCaption());
        assertTrue(copy.getGroups().isEmpty());
    }
}
