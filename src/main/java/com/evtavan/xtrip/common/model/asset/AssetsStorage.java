/*
 * Abstract storage service for assets: search by query or projection, save with or without
 * history, load by id, find by one field value, and delete. Callers obtain the instance through
 * get(), which takes it from Environment's published objects, and then call the abstract
 * operations, whose behaviour belongs to the published implementation.
 */
package com.evtavan.xtrip.common.model.asset;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

import java.util.List;

public abstract class AssetsStorage {

    /**
     * Holder idiom: INSTANCE is looked up when Holder is first touched, which the JVM does once
     * and thread-safely, and is then kept for the life of the class.
     */
    private static class Holder {
        public static final AssetsStorage INSTANCE = Environment.getPublished(AssetsStorage.class);
    }

    public static AssetsStorage get() {
        // In a test environment the lookup is repeated on every call instead of using the kept
        // instance, so a newly published implementation is picked up.
        if (!Environment.isTest())
            return Holder.INSTANCE;
        return Environment.getPublished(AssetsStorage.class);
    }

    /**
     * Most operations come as a pair, the longer one adding a boolean (debit or saveHistory); what
     * the flag changes is decided by the implementation.
     */
    public abstract <A extends BaseAsset> SearchResult<A> search(Class<A> clazz, SearchQuery query) throws StorageException;

    public abstract <A extends BaseAsset> SearchResult<A> search(Class<A> clazz, SearchQuery query, boolean debit) throws StorageException;

    public abstract <A extends BaseAsset> ProjectionResult search(Class<A> clazz, ProjectionQuery query) throws StorageException;

    public abstract <A extends BaseAsset> ProjectionResult search(Class<A> clazz, ProjectionQuery query, boolean debit) throws StorageException;

    public abstract <A extends BaseAsset> A save(A value) throws StorageException;

    public abstract <A extends BaseAsset> A save(A value, boolean saveHistory) throws StorageException;

    public abstract <A extends BaseAsset> List<A> save(Iterable<A> value) throws StorageException;

    public abstract <A extends BaseAsset> A load(Class<A> clazz, String id) throws StorageException;

    public abstract <A extends BaseAsset> A load(Class<A> clazz, String id, boolean debit) throws StorageException;

    public abstract <A extends BaseAsset> A find(Class<A> clazz, String fieldCode, Object value) throws StorageException;

    public abstract <A extends BaseAsset> A find(Class<A> clazz, String fieldCode, Object value, boolean debit) throws StorageException;

    public abstract <A extends BaseAsset> List<A> save(Iterable<A> value, boolean saveHistory) throws StorageException;

    public abstract <A extends BaseAsset> void delete(A value) throws StorageException;

    public abstract <A extends BaseAsset> void delete(A value, boolean saveHistory) throws StorageException;
}
