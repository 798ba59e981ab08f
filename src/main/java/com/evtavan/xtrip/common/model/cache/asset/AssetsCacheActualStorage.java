/*
 * Declares the backing store that CachedAssetsStorage calls past its local cache. Its operations
 * are load by uid, query search, single-property find, projection search, and single or batch save
 * and delete. Saves and deletes can be told to skip interceptors.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

import java.util.List;

/**
 * Every method may throw any Throwable. CachedAssetsStorage calls these methods only from inside
 * the doWithActualStorage callbacks it hands to CacheHelper.doAction.
 */
public interface AssetsCacheActualStorage {
    <A extends BaseAsset> A load(Class<A> type, String uid) throws Throwable;

    <A extends BaseAsset> SearchResult<A> search(Class<A> type, SearchQuery searchQuery) throws Throwable;

    <A extends BaseAsset> SearchResult<A> find(Class<A> type, String property, Object value) throws Throwable;

    <A extends BaseAsset> ProjectionResult search(Class<A> type, ProjectionQuery searchQuery) throws Throwable;

    <A extends BaseAsset> A save(A asset) throws Throwable;

    <A extends BaseAsset> A save(A asset, boolean ignoreInterceptors) throws Throwable;

    <A extends BaseAsset> List<A> save(Iterable<A> assets) throws Throwable;

    <A extends BaseAsset> List<A> save(Iterable<A> assets, boolean ignoreInterceptors) throws Throwable;

    <A extends BaseAsset> void delete(A asset) throws Throwable;

    <A extends BaseAsset> void delete(A asset, boolean ignoreInterceptors) throws Throwable;

}
