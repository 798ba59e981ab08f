/*
 * Holds the three local caches used by CachedAssetsStorage: assets by type and uid, find results
 * by type, property and value, and query or projection results by type and query. The nested
 * subclasses narrow the generic common caches to typed BaseAsset signatures through raw casts.
 * AssetsCacheUpdater drives the two maintenance entry points. reset clears everything. invalidate
 * works through each modified asset reference: it drops the cached asset, drops the find entries
 * for that reference, and passes the type and groups to the query cache.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.cache.common.AssetReference;
import com.evtavan.xtrip.common.model.cache.common.CacheHelper;
import com.evtavan.xtrip.common.model.cache.common.ModificationData;
import com.evtavan.xtrip.common.model.cache.common.ObjectsCache;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

import java.util.Collection;

public class AssetsCacheData {
	private final AssetsCache assetsCache=new AssetsCache();
	private final SimpleSearchCache simpleSearchCache=new SimpleSearchCache();
	private final SearchQueryCache searchQueryCache=new SearchQueryCache();

	AssetsCache getAssetsCache(){
		return assetsCache;
	}

	SimpleSearchCache getSimpleSearchCache(){
		return simpleSearchCache;
	}

	SearchQueryCache getSearchQueryCache(){
		return searchQueryCache;
	}

	/**
	 * Clears all three caches. The updater reaches this through its reset callback.
	 */
	void reset(){
		assetsCache.invalidateAll();
		simpleSearchCache.invalidateAll();
		searchQueryCache.invalidateAll();
	}

	@SuppressWarnings("unchecked")
	void invalidate(Collection<ModificationData<AssetReference<?>>> values){
		for(ModificationData<AssetReference<?>> md:values){
			// Each modification is applied to all three caches in turn.
			AssetReference<?> assRef=md.getItem();
			assetsCache.invalidate(assRef);
			simpleSearchCache.invalidate(assRef);
			// The query cache receives the type and the modification groups rather than the
			// reference. The cast removes the wildcard that the generic signature would reject.
			searchQueryCache.invalidate((Class<BaseAsset>) assRef.getType(), md.getGroups());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static class AssetsCache extends ObjectsCache<BaseAsset, BaseAsset>{
		<A extends BaseAsset> A get(Class<A> type, String uid){
			// The raw Class cast lets every asset subtype share one BaseAsset-keyed store. The
			// return cast is unchecked, so a stored CacheHelper.NULL_ASSET comes back typed as A,
			// and the caller must recognise it.
			return (A) super.getObject((Class) type, uid);
		}

		<A extends BaseAsset> void put(Class<A> type, String uid, A value){
			super.putObject((Class) type, uid, value);
		}

		<A extends BaseAsset> void invalidate(AssetReference<A> ref){
			// Keyed by type and uid, the same pair that get and put use.
			super.invalidateObject((Class) ref.getType(), ref.getUid());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static class SimpleSearchCache extends com.evtavan.xtrip.common.model.cache.common.SimpleSearchCache<BaseAsset, AssetReference<BaseAsset>>{
		SimpleSearchCache(){
			// Gives the common cache the same NULL_ASSET_REFERENCE marker that
			// CachedAssetsStorage.find stores when a lookup finds nothing.
			super(CacheHelper.NULL_ASSET_REFERENCE);
		}

		<A extends BaseAsset> AssetReference<A> get(Class<A> type, String property, Object value){
			return (AssetReference) super.getReference((Class) type, property, value);
		}

		<A extends BaseAsset> boolean contains(Class<A> type, String property, Object value){
			return super.containsValue((Class) type, property, value);
		}

		<A extends BaseAsset> void put(Class<A> type, String property, Object value, AssetReference<A> assRef){
			super.putReference((Class) type, property, value, (AssetReference) assRef);
		}

		<A extends BaseAsset> void invalidate(Class<A> type, String property, Object value){
			super.invalidateByValue((Class) type, property, value);
		}

		<A extends BaseAsset> void invalidate(AssetReference<A> assRef){
			// Invalidates by reference under the reference's own type. AssetsCacheData.invalidate
			// uses this overload, so it needs no property or value.
			super.invalidateByReference((Class) assRef.getType(), (AssetReference) assRef);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static class SearchQueryCache extends com.evtavan.xtrip.common.model.cache.advanced.SearchQueryCache<BaseAsset>{
		<A extends BaseAsset> SearchResult<A> get(Class<A> type, SearchQuery searchQuery){
			// One store holds both SearchResult and ProjectionResult values, distinguished only by
			// the kind of query used as the key. Each get casts to the result type paired with its
			// query kind.
			return (SearchResult<A>) super.getValue((Class) type, searchQuery);
		}

		<A extends BaseAsset> void put(Class<A> type, SearchQuery searchQuery, SearchResult<A> searchResult){
			super.putValue((Class) type, searchQuery, searchResult);
		}

		<A extends BaseAsset> ProjectionResult get(Class<A> type, ProjectionQuery searchQuery){
			return (ProjectionResult) super.getValue((Class) type, searchQuery);
		}

		<A extends BaseAsset> void put(Class<A> type, ProjectionQuery searchQuery, ProjectionResult searchResult){
			super.putValue((Class) type, searchQuery, searchResult);
		}
	}

}
