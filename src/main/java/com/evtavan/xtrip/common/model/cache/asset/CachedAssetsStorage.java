/*
 * Implements AssetsStorage as a read-through cache over an AssetsCacheActualStorage, passing every
 * operation to CacheHelper.doAction with a callback. For reads (load, find, query search and
 * projection search), the callback gives doAction a local lookup, a store-update step and an
 * isCached test from the configuration. For saves and deletes, it gives only the backing-store
 * call. Absent results are cached as the NULL_ASSET and NULL_ASSET_REFERENCE markers and turned
 * back into null before returning. The inner base callback shares the disposed flag, both loggers
 * and CacheState with doAction.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.model.cache.common.AssetReference;
import com.evtavan.xtrip.common.model.cache.common.CacheHelper;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;
import com.evtavan.xtrip.common.search.utils.SearchQueryOptimizer;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.ValueHolder;
import com.evtavan.xtrip.common.xml.XSUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedAssetsStorage extends AssetsStorage implements Disposable {
	/**
	 * writelog is a child logger with a ".write" suffix. Callbacks hand it out through
	 * getWriteLog, and the search callbacks use it for cache-update debug lines.
	 */
	protected Logger log=LoggerFactory.getLogger(getClass()), writelog=LoggerFactory.getLogger(getClass().getName()+".write");
	/**
	 * Set only by dispose, and reported to doAction through each callback's isDisposed.
	 */
	boolean disposed;
	final AssetsCacheActualStorage as;
	final AssetsCacheConfiguration config;
	final AssetsCacheData cache;
	/**
	 * Receives the timestamps that doAction reports through updateTimeStamp.
	 */
	final CacheState state;

	public CachedAssetsStorage(AssetsCacheActualStorage as, AssetsCacheConfiguration config, AssetsCacheData cache, CacheState state) {
		this.as=as;
		this.config=config;
		this.cache=cache;
		this.state=state;
	}

	@Override
	public <A extends BaseAsset> SearchResult<A> search(final Class<A> type, final SearchQuery searchQuery) throws StorageException {
		return search(type, searchQuery, false);
	}

	@Override
	public <A extends BaseAsset> A save(final A asset) throws StorageException {
		return save(asset, false);
	}

	@Override
	public <A extends BaseAsset> A save(final A asset, boolean ignoreInterceptors) throws StorageException {
		// A null asset returns null before any backing call.
		if(asset==null) return null;
		return CacheHelper.doAction(new DefaultActualStorageOperationCallback<A>() {

			@Override
			public A doWithActualStorage() throws Throwable {
				return as.save(asset, ignoreInterceptors);
			}
		}, ignoreInterceptors, String.format("save.%s", MiscUtil.getSimpleClassName(asset.getClass())));
	}

	@Override
	public <A extends BaseAsset> List<A> save(final Iterable<A> assets) throws StorageException {
		return save(assets, false);
	}

	@Override
	public <A extends BaseAsset> List<A> save(final Iterable<A> assets, boolean ignoreInterceptors) throws StorageException {
		// An empty iterable returns an empty list without reaching the backing store. The check
		// also protects the profiling name below, which reads the first element's class.
		if(!assets.iterator().hasNext()) return Collections.emptyList();
		return CacheHelper.doAction(new DefaultActualStorageOperationCallback<List<A>>() {

			@Override
			public List<A> doWithActualStorage() throws Throwable {
				return as.save(assets, ignoreInterceptors);
			}
		}, ignoreInterceptors, String.format("save-batch.%s", MiscUtil.getSimpleClassName(assets.iterator().next().getClass())));
	}

	@Override
	public <A extends BaseAsset> A load(final Class<A> type, final String uid) throws StorageException {
		return load(type, uid, false);
	}

	@Override
	public <A extends BaseAsset> A load(final Class<A> type, final String uid, boolean noCache) throws StorageException {
		// A null type or uid returns null without consulting either store.
		if(type==null || uid==null) return null;
		A res= CacheHelper.doAction(new AssetsDoActionCallback<A>(){

			@Override
			public A doWithActualStorage() throws Throwable {
				return as.load(type, uid);
			}

			@Override
			public A doWithLocalStorage() {
				return cache.getAssetsCache().get(type, uid);
			}

			@Override
			public void updateLocalStorage(A result) {
				// Stores NULL_ASSET in place of null, so the absence of this uid is itself cached.
				cache.getAssetsCache().put(type, uid, result==null?(A) CacheHelper.NULL_ASSET:result);
			}

			public boolean isCached(){
				// Load caching applies to any class with a registered handler of any kind.
				return config.isCached(type);
			}
		}, noCache, String.format("load.%s", MiscUtil.getSimpleClassName(type)));
		// A cached NULL_ASSET becomes null here. A miss coming straight from the backing store is
		// already null.
		return CacheHelper.NULL_ASSET.equals(res)?null:res;
	}

	@Override
	public <A extends BaseAsset> void delete(final A asset) throws StorageException {
		delete(asset, false);
	}

	@Override
	public <A extends BaseAsset> void delete(final A asset, boolean ignoreInterceptors) throws StorageException {
		if(asset==null) return;
		// The boolean passed to doAction is false here whatever ignoreInterceptors is;
		// ignoreInterceptors goes only to the backing delete.
		CacheHelper.doAction(new DefaultActualStorageOperationCallback<Void>() {

			@Override
			public Void doWithActualStorage() throws Throwable {
				as.delete(asset, ignoreInterceptors);
				return null;
			}
		}, false, String.format("delete.%s", MiscUtil.getSimpleClassName(asset.getClass())));
	}

	@Override
	public <A extends BaseAsset> SearchResult<A> search(final Class<A> type, final SearchQuery searchQuery, boolean noCache) throws StorageException {
		if(type==null || searchQuery==null) return null;
		// If the optimizer reports that no row can match, an empty SearchResult is returned
		// without touching either store.
		if(!SearchQueryOptimizer.optimize(searchQuery)){
			log.warn("no row will match query "+searchQuery);
			return new SearchResult<A>();
		}
		// Starts from the write-oriented base but overrides all three cache hooks, so this acts as
		// a cached read.
		return CacheHelper.doAction(new DefaultActualStorageOperationCallback<SearchResult<A>>() {

			@Override
			public SearchResult<A> doWithActualStorage() throws Throwable {
				return as.search(type, searchQuery);
			}

			@Override
			public SearchResult<A> doWithLocalStorage() {
				return cache.getSearchQueryCache().get(type, searchQuery);
			}

			@Override
			public void updateLocalStorage(SearchResult<A> result) throws Throwable {
				cache.getSearchQueryCache().put(type, searchQuery, result);
				if(writelog.isDebugEnabled())
					writelog.debug(String.format("SearchCache is updated: class = %s, query = %s", MiscUtil.getSimpleClassName(type), XSUtil.toString(searchQuery)));
			}

			public boolean isCached(){
				// Query results are cached only for types with a groups handler, not for every
				// cached type.
				return config.isSearchQueryCached(type);
			}

		}, noCache, String.format("search.%s", MiscUtil.getSimpleClassName(type)));
	}

	@Override
	public <A extends BaseAsset> ProjectionResult search(final Class<A> type, final ProjectionQuery searchQuery, boolean noCache) throws StorageException {
		// Projection results share the query cache with SearchResult entries, keyed by the
		// ProjectionQuery.
		return CacheHelper.doAction(new DefaultActualStorageOperationCallback<ProjectionResult>() {

			@Override
			public ProjectionResult doWithActualStorage() throws Throwable {
				return as.search(type, searchQuery);
			}

			@Override
			public ProjectionResult doWithLocalStorage() {
				return cache.getSearchQueryCache().get(type, searchQuery);
			}

			@Override
			public void updateLocalStorage(ProjectionResult result) throws Throwable {
				cache.getSearchQueryCache().put(type, searchQuery, result);
				if(writelog.isDebugEnabled())
					writelog.debug(String.format("SearchCache is updated: class = %s, query = %s", MiscUtil.getSimpleClassName(type), XSUtil.toString(searchQuery)));
			}

			public boolean isCached(){
				return config.isSearchQueryCached(type);
			}

		}, noCache, String.format("projection-search.%s", MiscUtil.getSimpleClassName(type)));
	}

	@Override
	public <A extends BaseAsset> ProjectionResult search(final Class<A> type, final ProjectionQuery searchQuery) throws StorageException {
		return search(type, searchQuery, false);
	}

	@Override
	public <A extends BaseAsset> A find(final Class<A> type, final String propertyName, final Object propertyValue) throws StorageException {
		return find(type, propertyName, propertyValue, false);
	}

	@Override
	public <A extends BaseAsset> A find(final Class<A> type, final String propertyName, final Object propertyValue, boolean noCache) throws StorageException {
		// Only type and propertyName are required. A null propertyValue is passed through as part
		// of the key.
		if(type==null || propertyName==null) return null;
		// Captures the full asset when the backing store is hit, so it can be cached and returned
		// without a second load.
		final ValueHolder<A> asset=new ValueHolder<A>();
		AssetReference<A> result= CacheHelper.doAction(new AssetsDoActionCallback<AssetReference<A>>(){

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public AssetReference<A> doWithActualStorage() throws Throwable {
				SearchResult<A> res=as.find(type, propertyName, propertyValue);
				// Decides by the size of the data list: two or more matches throw, zero yields the
				// NULL_ASSET_REFERENCE marker, and exactly one is kept in the holder and returned
				// as a reference for the find cache.
				int totalCount=res.getData().size();
				if(totalCount>1)
					throw new IllegalStateException(String.format("find returns more than one item: type = %s, propertyName = %s, propertyValue = %s", type, propertyName, propertyValue));
				if(totalCount==0)
					return (AssetReference) CacheHelper.NULL_ASSET_REFERENCE;
				asset.setValue(res.getData().get(0));
				return new AssetReference<>(res.getData().get(0));
			}

			@Override
			public AssetReference<A> doWithLocalStorage() {
				return cache.getSimpleSearchCache().get(type, propertyName, propertyValue);
			}

			@Override
			public void updateLocalStorage(AssetReference<A> result) {
				// A null result is stored as NULL_ASSET_REFERENCE, so an absent value is
				// remembered per type, property and value.
				cache.getSimpleSearchCache().put(type, propertyName, propertyValue, result==null?(AssetReference) CacheHelper.NULL_ASSET_REFERENCE:result);
			}

			public boolean isCached(){
				// Find caching depends only on whether the type is cached, not on a simple-search
				// handler for this property.
				return config.isCached(type);
			}

		}, noCache, String.format("find.%s.%s", MiscUtil.getSimpleClassName(type), propertyName));
		// The result is resolved in order: the marker means not found, a fresh backing-store hit
		// is returned directly, and otherwise a reference from the find cache is resolved through
		// load. For example, the first find for a value hits the backing store and caches the
		// asset by uid. The second find gets only the reference and calls load with its uid.
		if(CacheHelper.NULL_ASSET_REFERENCE.equals(result))
			return null;
		if(asset.getValue()!=null){
			// Fills the asset cache by uid whenever the backing store was hit, so a following load
			// of that uid can be served locally.
			cache.getAssetsCache().put(type, asset.getValue().getUid(), asset.getValue());
			return asset.getValue();
		}
		if (result == null)
			return null;
		// load is called without noCache, so it may answer from the asset cache even when this
		// find ran with noCache true.
		return load(type, result.getUid());
	}

	/**
	 * Base callback that defaults to uncached behaviour. It supplies doAction with the logger, the
	 * profiling prefix, the disposed flag, the write log and the timestamp sink.
	 */
	abstract class AssetsDoActionCallback<T> implements CacheHelper.DoActionCallback<T> {

		@Override
		public boolean isCached(){
			return false;
		}

		@Override
		public T doWithLocalStorage() {
			return null;
		}

		@Override
		public void updateLocalStorage(T result) throws Throwable {
		}

		@Override
		public Logger getLog() {
			return log;
		}

		@Override
		public String getProfilingPrefix() {
			return "assets-cache";
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}

		@Override
		public Logger getWriteLog() {
			return writelog;
		}

		@Override
		public void updateTimeStamp(Date timeStamp) {
			// Timestamps reported by doAction are recorded in the shared CacheState.
			state.initializeTimeStamp(timeStamp);
		}

	}

	/**
	 * Restates the uncached defaults of its parent. Save and delete use it as it stands, while the
	 * two query searches override all three hooks.
	 */
	abstract class DefaultActualStorageOperationCallback<T> extends AssetsDoActionCallback<T> {

		@Override
		public boolean isCached() {
			return false;
		}

		@Override
		public T doWithLocalStorage() {
			return null;
		}

		@Override
		public void updateLocalStorage(T result) throws Throwable {
		}

	}

	@Override
	public void dispose() {
		// Only sets the flag; callbacks expose it to doAction through isDisposed.
		this.disposed=true;
	}

}
