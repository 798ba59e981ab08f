/*
 * Static queries over MetaRegistry.get(): walks entity and dictionary inheritance through
 * getExtendsId, matches indexes to entity types, and resolves display names by class name. Merged
 * property and collection maps are built once per type and cached in synchronized static maps.
 * Nothing in this class removes cache entries, so a cached map reflects the registry as it was
 * when first built.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.RandomAccessMapWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MetaRegistryHelper {
	/**
	 * Walks up the extends chain; true if this type or any ancestor is marked root. An ancestor id
	 * missing from the registry ends the walk with false.
	 */
	public static boolean isRoot(EntityType type) {
		if (type.isRoot())
			return true;
		if (type.getExtendsId() == null)
			return false;
		EntityType parent = getEntityType(type.getExtendsId());
		if (parent == null)
			return false;
		return isRoot(parent);
	}

	/**
	 * Same walk as isRoot, with the null check covering a parent id that is not registered.
	 */
	public static boolean isCachedReference(EntityType et) {
		if (et == null)
			return false;
		if (et.isCachedReference())
			return true;
		if (et.getExtendsId() == null)
			return false;
		return isCachedReference(getEntityType(et.getExtendsId()));
	}

	public static boolean isCachedEntity(EntityType et) {
		if (et == null)
			return false;
		if (et.isCached())
			return true;
		if (et.getExtendsId() == null)
			return false;
		return isCachedEntity(getEntityType(et.getExtendsId()));
	}

	/**
	 * True only when the index exists, has this property, and the property's type id is a
	 * registered entity or entity ref.
	 */
	public static boolean isEntityReference(String indexClassName,
			String propertyName) {
		if (indexClassName == null) {
			return false;
		} else {
			MetaRegistry metaRegistry = MetaRegistry.get();
			IndexType idxType = metaRegistry.getIndexes().get(indexClassName);
			if (idxType == null) {
				return false;
			}

			IndexProperty idxProp = idxType.getProperties().get(propertyName);
			if (idxProp == null
					|| (!metaRegistry.getEntities().containsKey(
							idxProp.getType()) && !metaRegistry.getEntityRefs()
							.containsKey(idxProp.getType()))) {
				return false;
			}

			return true;
		}
	}

	public static DictionaryType getDictionaryType(String id) {
		return MetaRegistry.get().getDictionaries().get(id);
	}

	public static EntityType getEntityType(String id) {
		return MetaRegistry.get().getEntities().get(id);
	}

	/**
	 * Null when the index is unknown or its entity id is not registered.
	 */
	public static EntityType getEntityTypeForIndex(String indexId) {
		MetaRegistry mr = MetaRegistry.get();
		IndexType indexType = mr.getIndexes().get(indexId);
		return indexType == null ? null : mr.getEntities().get(
				indexType.getEntityId());
	}

	public static EnumType getEnumType(String id) {
		return MetaRegistry.get().getEnums().get(id);
	}

	public static boolean isAssignableFrom(EntityType parent, EntityType child) {
		return isAssignableFrom(parent.getId(), child);
	}

	/**
	 * BaseEntity's name matches every child. If the walk reaches a parent id that is not
	 * registered, the answer is whether that id equals parentId. Example: X extends unregistered
	 * "p.Base"; parentId "p.Base" gives true, "q.Other" gives false.
	 */
	public static boolean isAssignableFrom(String parentId, EntityType child) {
		if (BaseEntity.class.getName().equals(parentId)
				|| MiscUtil.equals(child.getId(), parentId))
			return true;
		EntityType ett = child;
		String id = null;
		while ((id = ett.getExtendsId()) != null) {
			ett = getEntityType(id);
			if (ett == null)
				return parentId.equals(id);
			if (MiscUtil.equals(ett.getId(), parentId))
				return true;
		}
		return false;
	}

	/**
	 * Linear scan: true if any index targets this type or one of its ancestors.
	 */
	public static boolean hasIndexes(EntityType ett) {
		for (IndexType it : MetaRegistry.get().getIndexes().values()) {
			if (MetaRegistryHelper.isAssignableFrom(it.getEntityId(), ett))
				return true;
		}
		return false;
	}

	/**
	 * Null yields an immutable empty list; otherwise a new list in index registration order.
	 */
	public static Collection<IndexType> getIndexes(EntityType ett) {
		if (ett == null)
			return Collections.emptyList();
		Collection<IndexType> result = new ArrayList<IndexType>();
		for (IndexType it : MetaRegistry.get().getIndexes().values()) {
			if (MetaRegistryHelper.isAssignableFrom(it.getEntityId(), ett))
				result.add(it);
		}
		return result;
	}

	/**
	 * HashSet, so iteration order is unspecified.
	 */
	public static Collection<EntityType> getRootEntities() {
		Set<EntityType> result = new HashSet<EntityType>();
		for (EntityType ett : MetaRegistry.get().getEntities().values()) {
			if (isRoot(ett))
				result.add(ett);
		}
		return result;
	}

	private static Map<EntityType, RandomAccessMapWrapper<String, Property>> allProperties = Collections.synchronizedMap(new HashMap<EntityType, RandomAccessMapWrapper<String, Property>>());

	/**
	 * The first read serves hits. On a miss the map is re-checked under the lock, so only one
	 * thread builds the entry.
	 */
	public static RandomAccessMapWrapper<String, Property> getAllProperties(
			EntityType type) {
		RandomAccessMapWrapper<String, Property> result = allProperties
				.get(type);
		if (result != null)
			return result;
		synchronized (allProperties) {
			result = allProperties.get(type);
			if (result != null)
				return result;
			// Ancestors are collected first, so a subtype redefining a property id replaces the
			// value but keeps the ancestor's position. Example: A(id, name) and B extends A(name,
			// x) give id, B's name, x.
			LinkedHashMap<String, Property> lhm = new LinkedHashMap<String, Property>();
			collectProperties(lhm, type);
			result = new RandomAccessMapWrapper<String, Property>(lhm);
			allProperties.put(type, result);
			return result;
		}
	}

	/**
	 * The cached LinkedHashMap itself is handed to every caller; it is not wrapped.
	 */
	private static Map<DictionaryType, Map<String, DictionaryProperty>> allDictProperties = Collections.synchronizedMap(new HashMap<DictionaryType, Map<String, DictionaryProperty>>());

	public static Map<String, DictionaryProperty> getAllProperties(
			DictionaryType type) {
		Map<String, DictionaryProperty> result = allDictProperties.get(type);
		if (result != null)
			return result;
		synchronized (allDictProperties) {
			result = allDictProperties.get(type);
			if (result != null)
				return result;
			result = new LinkedHashMap<String, DictionaryProperty>();
			collectProperties(result, type);
			allDictProperties.put(type, result);
			return result;
		}
	}

	private static Map<BaseClassType, RandomAccessMapWrapper<String, EntityCollection>> allCollections = Collections.synchronizedMap(new HashMap<BaseClassType, RandomAccessMapWrapper<String, EntityCollection>>());

	public static RandomAccessMapWrapper<String, EntityCollection> getAllCollections(
			BaseClassType type) {
		RandomAccessMapWrapper<String, EntityCollection> result = allCollections
				.get(type);
		if (result != null)
			return result;
		synchronized (allCollections) {
			result = allCollections.get(type);
			if (result != null)
				return result;
			LinkedHashMap<String, EntityCollection> lhm = new LinkedHashMap<String, EntityCollection>();
			collectCollections(lhm, type);
			result = new RandomAccessMapWrapper<String, EntityCollection>(lhm);
			allCollections.put(type, result);
			return result;
		}
	}

	/**
	 * Recurses to the root first so ancestor entries come first; a parent id missing from the
	 * registry stops the chain there.
	 */
	private static void collectProperties(Map<String, Property> properties,
			EntityType type) {
		if (type == null)
			return;
		if (type.getExtendsId() != null)
			collectProperties(properties,
					MetaRegistry.get().getEntities().get(type.getExtendsId()));
		for (Property property : type.getProperties().values()) {
			properties.put(property.getId(), property);
		}
	}

	private static void collectProperties(
			Map<String, DictionaryProperty> properties, DictionaryType type) {
		if (type == null)
			return;
		if (type.getExtendsId() != null)
			collectProperties(properties, MetaRegistry.get().getDictionaries()
					.get(type.getExtendsId()));
		for (DictionaryProperty property : type.getProperties().values()) {
			properties.put(property.getId(), property);
		}
	}

	/**
	 * Parents are looked up among entity types only, whatever kind of BaseClassType the starting
	 * type is.
	 */
	private static void collectCollections(
			Map<String, EntityCollection> collections, BaseClassType type) {
		if (type == null)
			return;
		if (type.getExtendsId() != null)
			collectCollections(collections, (BaseClassType) MetaRegistry.get()
					.getEntities().get(type.getExtendsId()));
		for (EntityCollection collection : type.getCollections().values()) {
			collections.put(collection.getId(), collection);
		}
	}

	/**
	 * Example: "items" gives "itemsEqualNull".
	 */
	public static String getNullableCollectionPropName(String collId) {
		return String.format("%sEqualNull", collId);
	}

	public static IndexType getIndexType(String id) {
		return MetaRegistry.get().getIndexes().get(id);
	}

	public static String getDisplayName(Class<?> clazz, String propertyName) {
		return getDisplayName(clazz, propertyName, LocaleManager.get().getCurrentLocale());
	}
	/**
	 * Tries entity, then index, then enum registered under the class name. Only properties and
	 * collections declared directly on that type are searched, not inherited ones. Null when
	 * nothing matches.
	 */
	public static String getDisplayName(Class<?> clazz, String propertyName, Locale locale) {
		EntityType entityType = getEntityType(clazz.getName());
		if (entityType != null) {
			Property ep = entityType.getProperties().get(propertyName);
			if (ep != null)
				return ep.getDisplayName(locale);
			EntityCollection ec = entityType.getCollections().get(propertyName);
			return ec == null ? null : ec.getDisplayName(locale);
		}
		IndexType indexType = getIndexType(clazz.getName());
		if (indexType != null) {
			IndexProperty ip = indexType.getProperties().get(propertyName);
			if (ip != null)
				return ip.getDisplayName(locale);
			IndexCollection ic = indexType.getCollections().get(propertyName);
			return ic == null ? null : ic.getDisplayName(locale);
		}
		EnumType enumType = getEnumType(clazz.getName());
		if (enumType != null) {
			EnumItem ei = enumType.getItems().get(propertyName);
			if (ei != null)
				return ei.getDisplayName(locale);
		}
		return null;
	}

	public static String getDisplayName(Class<?> clazz) {
		return getDisplayName(clazz, LocaleManager.get().getCurrentLocale());
	}

	/**
	 * Falls back to the class's simple name when neither an entity nor an index is registered for
	 * it.
	 */
	public static String getDisplayName(Class<?> clazz, Locale locale) {
		EntityType entityType = getEntityType(clazz.getName());
		if (entityType != null) {
			return entityType.getDisplayName(locale);
		}
		IndexType indexType = getIndexType(clazz.getName());
		if (indexType != null) {
			return indexType.getDisplayName(locale);
		}
		return MiscUtil.getSimpleClassName(clazz);
	}
}
