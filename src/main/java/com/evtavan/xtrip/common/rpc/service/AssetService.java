/*
 * Declares a deprecated remote API for searching, finding, saving and deleting assets of any
 * BaseAsset subtype. Every method takes the call's ServiceInvocationContext first and reports
 * failures as ServiceException. search is overloaded: a SearchQuery returns typed assets, while a
 * ProjectionQuery returns an untyped ProjectionResult.
 */
package com.evtavan.xtrip.common.rpc.service;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.cache.common.AssetReference;
import com.evtavan.xtrip.common.model.cache.common.CacheDataModification;
import com.evtavan.xtrip.common.rpc.ServiceException;
import com.evtavan.xtrip.common.rpc.ServiceInvocationContext;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public interface AssetService {

    <A extends BaseAsset> SearchResult<A> search(ServiceInvocationContext ctx, Class<A> clazz, SearchQuery request) throws ServiceException;

    <A extends BaseAsset> SearchResult<A> find(ServiceInvocationContext ctx, Class<A> clazz, String field, Object value) throws ServiceException;

    <A extends BaseAsset> ProjectionResult search(ServiceInvocationContext ctx, Class<A> clazz, ProjectionQuery query) throws ServiceException;

    <A extends BaseAsset> A save(ServiceInvocationContext ctx, A asset) throws ServiceException;

    <A extends BaseAsset> List<A> saveMultiple(ServiceInvocationContext ctx, List<A> assets) throws ServiceException;

    <A extends BaseAsset> void delete(ServiceInvocationContext ctx, A asset) throws ServiceException;

    /**
     * Besides the context, this takes a Date and a collection of user strings, and returns the
     * modifications as asset references.
     */
    CacheDataModification<AssetReference<?>> getModifications(ServiceInvocationContext ctx, Date after, Collection<String> ignoreUsers) throws ServiceException;

    /**
     * Returns metadata as string key-value pairs for the given context.
     */
    Map<String,String> getMetadata(ServiceInvocationContext ctx) throws ServiceException;

}
