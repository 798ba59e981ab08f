/*
 * Records which asset classes the cache covers and which handler serves each class. Each of the
 * three register overloads adds the handler's type to the cached set and its name to the name set.
 * It then replaces any handler already held under the same key and logs that replacement.
 * CachedAssetsStorage asks isCached and isSearchQueryCached whether a read may use the local
 * cache. AssetsCacheUpdater takes the class-name view and the update period when it is built.
 */
package com.evtavan.xtrip.common.model.cache.asset;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.cache.common.GroupsHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetsCacheConfiguration {
	private final transient Logger log=LoggerFactory.getLogger(getClass());
	/**
	 * Holds one resolve handler per asset class. A later registration for the same class replaces
	 * the earlier one.
	 */
	private final Map<Class<?>, AssetsCacheConfigurationResolveHandler<?>> resolveHandlers=new HashMap<>();
	/**
	 * Maps each asset class to its own map from property name to simple-search handler.
	 */
	private final Map<Class<?>, Map<String, AssetsCacheConfigurationSimpleSearchHandler<?>>> simpleSearchHandlers=new HashMap<>();
	/**
	 * This map is static, so a groups handler registered through any instance is seen by every
	 * instance and can be replaced by any of them.
	 */
	private static final ConcurrentMap<Class<?>, GroupsHandler<?>> groupsHandlers=new ConcurrentHashMap<>();
	/**
	 * Holds the union of the types from all three handler kinds. Entries are added on any
	 * registration and never removed.
	 */
	private final Set<Class<?>> cachedClasses=new HashSet<>();
	private final Set<String> cachedClassesNames=new HashSet<>();
	/**
	 * Stays zero until setUpdatePeriodInSeconds is called. AssetsCacheUpdater passes it to
	 * CacheUpdater.
	 */
	private int updatePeriodInSeconds;

	/**
	 * The lookup uses Class equality, so a subclass of a registered type does not count as cached.
	 */
	public boolean isCached(Class<?> clazz){
		return cachedClasses.contains(clazz);
	}

	<A extends BaseAsset> boolean isPropertyCached(Class<A> type, String propertyName){
		Map<String, AssetsCacheConfigurationSimpleSearchHandler<?>> props=simpleSearchHandlers.get(type);
		// Returns false both when the class has no simple-search handlers and when none is
		// registered for this property.
		if(props==null) return false;
		return props.containsKey(propertyName);
	}

	<A extends BaseAsset> boolean isSearchQueryCached(Class<A> type){
		// Only groups handlers decide this. A class registered only through a resolve or
		// simple-search handler is cached for load and find, but not for query search.
		return groupsHandlers.containsKey(type);
	}

	@SuppressWarnings("unchecked")
	public <A extends BaseAsset> GroupsHandler<A> getGroupsHandler(Class<A> clazz){
		// The cast relies on register keying each handler by its own getType(). An unregistered
		// class yields null.
		return (GroupsHandler<A>) groupsHandlers.get(clazz);
	}

	public Collection<String> getCachedClassesNames(){
		// This is a read-only view rather than a copy, so names added by later registrations show
		// up through it.
		return Collections.unmodifiableCollection(cachedClassesNames);
	}

	public <A extends BaseAsset> void register(AssetsCacheConfigurationResolveHandler<A> handler){
		cachedClasses.add(handler.getType());
		cachedClassesNames.add(handler.getType().getName());
		AssetsCacheConfigurationResolveHandler<?> oldHanlder=resolveHandlers.get(handler.getType());
		// The earlier handler is only logged; it receives no notice that it was replaced.
		if(oldHanlder!=null)
			log.info(String.format("asset resolve handler %s for type %s is automatically unregistered", oldHanlder, handler.getType()));
		resolveHandlers.put(handler.getType(), handler);
		log.info(String.format("asset resolve handler %s for type %s is registered", handler, handler.getType()));
	}

	public <A extends BaseAsset> void register(AssetsCacheConfigurationSimpleSearchHandler<A> handler){
		cachedClasses.add(handler.getType());
		cachedClassesNames.add(handler.getType().getName());
		Map<String, AssetsCacheConfigurationSimpleSearchHandler<?>> props=simpleSearchHandlers.get(handler.getType());
		// The per-type property map is created on the first simple-search registration for that
		// type.
		if(props==null){
			props=new HashMap<>();
			simpleSearchHandlers.put(handler.getType(), props);
		}
		AssetsCacheConfigurationSimpleSearchHandler<?> oldHanlder=props.get(handler.getPropertyName());
		// Replacement is keyed by property within the type, so handlers for different properties
		// of one class coexist.
		if(oldHanlder!=null)
			log.info(String.format("simple search handler %s for asset %s for property %s is automatically unregistered", oldHanlder, handler.getType(), handler.getPropertyName()));
		props.put(handler.getPropertyName(), handler);
		log.info(String.format("simple search handler %s for index %s for property %s is registered", handler, handler.getType(), handler.getPropertyName()));
	}

	public <A extends BaseAsset> void register(GroupsHandler<A> handler){
		cachedClasses.add(handler.getType());
		cachedClassesNames.add(handler.getType().getName());
		// Works on the static map, so this may replace a handler that was registered through
		// another configuration instance.
		GroupsHandler<?> oldHanlder=groupsHandlers.get(handler.getType());
		if(oldHanlder!=null)
			log.info(String.format("groups handler %s for type %s is automatically unregistered", oldHanlder, handler.getType()));
		groupsHandlers.put(handler.getType(), handler);
		log.info(String.format("groups handler %s for type %s is registered", handler, handler.getType()));
	}

	public int getUpdatePeriodInSeconds(){
		return updatePeriodInSeconds;
	}

	public void setUpdatePeriodInSeconds(int updatePeriodInSeconds){
		this.updatePeriodInSeconds=updatePeriodInSeconds;
	}
}
