/*
 * Static shortcuts over the registry: id lookups, flattening an entity type's members along its
 * extends chain, and choosing localized strings by language.
 */
package com.evtavan.xtrip.common.meta.rest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

@SuppressWarnings("WeakerAccess")
public final class RestMetaRegistryHelper {
	public static RestEntityType getEntityType(String id){
		return RestMetaRegistry.get().getEntities().get(id);
	}

	public static RestEnumType getEnumType(String id){
		return RestMetaRegistry.get().getEnums().get(id);
	}

	public static Map<String,RestProperty> getAllProperties(RestEntityType type){
		Map<String,RestProperty> result=new LinkedHashMap<>();
		collectProperties(result, type);
		return result;
	}

	/**
	 * Recurses to the parent first, so inherited members come first. A subtype member with the
	 * same id replaces the inherited one but keeps its position. Example: parent a, b and child b,
	 * c give a, b, c, with b taken from the child.
	 */
	private static void collectProperties(Map<String,RestProperty> properties, RestEntityType type){
		if(type.getExtendsId()!=null)
			collectProperties(properties,RestMetaRegistry.get().getEntities().get(type.getExtendsId()));
		for(RestProperty property : type.getProperties().values()){
			properties.put(property.getId(),property);
		}
	}

	public static Map<String,RestCollection> getAllCollections(RestEntityType type){
		Map<String,RestCollection> result=new LinkedHashMap<>();
		collectCollections(result, type);
		return result;
	}

	private static void collectCollections(Map<String,RestCollection> collections, RestEntityType type){
		if(type.getExtendsId()!=null)
			collectCollections(collections, RestMetaRegistry.get().getEntities().get(type.getExtendsId()));
		for(RestCollection collection : type.getCollections().values()){
			collections.put(collection.getId(), collection);
		}
	}

	public static Map<String,RestMap> getAllMaps(RestEntityType type){
		Map<String,RestMap> result=new LinkedHashMap<>();
		collectMaps(result, type);
		return result;
	}

	private static void collectMaps(Map<String,RestMap> maps, RestEntityType type){
		if(type.getExtendsId()!=null)
			collectMaps(maps, RestMetaRegistry.get().getEntities().get(type.getExtendsId()));
		for(RestMap map : type.getMaps().values()){
			maps.put(map.getId(), map);
		}
	}

	/**
	 * Properties, then collections, then maps are merged by id, so on an id clash the later kind
	 * wins.
	 */
	public static Map<String,BaseTypeMember> getAllMembers(RestEntityType type){
		Map<String,BaseTypeMember> result=new LinkedHashMap<>();
		result.putAll(getAllProperties(type));
		result.putAll(getAllCollections(type));
		result.putAll(getAllMaps(type));
		return result;
	}

    /**
     * Example: "items" gives "itemsEqualNull".
     */
    public static String getNullableCollectionPropName(String collId) {
        return String.format("%sEqualNull", collId);
    }

	public static String joinStrings(String delimiter,List<RestStringWithLang> strings,final String lang){
		return String.join(delimiter, getStrings(strings,lang));
	}

	/**
	 * Falls back to entries without a language when none match the requested one. Example: lang
	 * "de" with entries en:A and unset:B returns [B]. Lang null returns only entries without a
	 * language.
	 */
	public static List<String> getStrings(List<RestStringWithLang> strings,final String lang){
		List<String> result=getStringsInternal(strings, lang);
		return result.isEmpty()&&lang!=null?getStringsInternal(strings,null):result;
	}

	/**
	 * Keeps entries whose language equals the requested one exactly, null matching null, in list
	 * order.
	 */
	private static List<String> getStringsInternal(List<RestStringWithLang> strings,final String lang){
		return strings.stream().filter(d -> Objects.equals(lang, d.getLang())).map(RestStringWithLang::getValue).collect(Collectors.toList());
	}

}
