/*
 * Keeps dictionary items in memory by code and maintains several lookup indexes over them: by
 * variant code, by variant code plus code system, by remote uid, by lowercase word in a TrieMap,
 * and by the values of properties and collections that MetaRegistry marks as indexed. add first
 * calls remove for the same code and then files the item in every index again. remove takes
 * entries out using the item's current values. Lookups read these maps directly, and
 * createNGetSnapshot hands out a read-only copy of the code map that is cached until the snapshot
 * is reset.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.meta.DictionaryCollection;
import com.evtavan.xtrip.common.meta.DictionaryProperty;
import com.evtavan.xtrip.common.meta.DictionaryType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.TrieMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Index<D extends BaseDictionary> implements Serializable {

	private final static Logger log = LoggerFactory.getLogger(Index.class);

	private static final long serialVersionUID = 1641947524956035008L;

	/**
	 * Lowercases the text and splits it on whitespace or ASCII punctuation, so "New-York City"
	 * gives "new", "york" and "city". Adjacent or leading separators produce empty tokens, which
	 * every caller skips with isBlank.
	 */
	private static String[] split(String text) {
		return text.toLowerCase().split("(?m)[\\s\\p{Punct}]");
	}


	/**
	 * Primary map from item code to item; size() and the Items count in dump report its size.
	 */
	private final HashMap<String, D> all = new HashMap<String, D>();
	/**
	 * Cached read-only copy of all. A null value means the next createNGetSnapshot call must
	 * rebuild it, and volatile makes a newly built copy visible to other threads.
	 */
	private volatile Map<String,D> snapshot;
	/**
	 * Maps a variant code value to the items that carry it under any code system.
	 */
	private final HashMap<String, Set<D>> varCode2items = new HashMap<String, Set<D>>();
	/**
	 * Key is the variant value, then '|', then the code system, for example "ABC|sys1". It maps to
	 * the items that have that exact variant.
	 */
	private final HashMap<String, Set<D>> varCodeCodesystem2items = new HashMap<String, Set<D>>();
	/**
	 * A later item with the same remote uid replaces the earlier mapping.
	 */
	private final Map<String, D> remoteUid2items = new HashMap<String, D>();
	/**
	 * Maps a lowercase word to the items whose translations, spelling variants or variant codes
	 * contain that word.
	 */
	private final TrieMap<Set<D>> text2items = new TrieMap<>();
	//структура для индексов
	private final HashMap<String,Map<Object, Set<D>>> indexableItems = new HashMap<String,Map<Object, Set<D>>>();
	/**
	 * For each property name, records the value last indexed for each item. add uses it to find
	 * the bucket it must drop the item from when the value has changed.
	 */
	private final HashMap<String,Map<D, Object>> indexableItemsReverse = new HashMap<String,Map<D, Object>>();

	/**
	 * Transient, so it is not serialized; every add and remove sets it to the current time.
	 */
	private transient Date modified;


	public Index() {
	}

	/**
	 * Appends the size of each index, one tab-indented line per index; the property indexes are
	 * not included.
	 */
	void dump(StringBuilder buf) {
		buf.
		append("\t\tItems: ").append(all.size()).append("\r\n").
		append("\t\tVariation codes: ").append(varCode2items.size()).append("\r\n").
		append("\t\tCode + variation codes: ").append(varCodeCodesystem2items.size()).append("\r\n").
		append("\t\tRemote uids: ").append(remoteUid2items.size()).append("\r\n").
		append("\t\tText items: ").append(text2items.size()).append("\r\n");
	}

	Date getModified() {
		return modified;
	}

	void setModified(Date modified) {
		this.modified = modified;
	}


	int size() {
		return all.size();
	}

	/**
	 * Возвращает снепшот - отсоединенный результат на текущее состояние справочника.
	 */
	public Map<String,D> getSnapshot(){
		return snapshot;
	}

	/**
	 * Создает снепшот если его нет возвращает если есть
	 */
	public Map<String,D> createNGetSnapshot(){
		Map<String,D> snapshot;
	    if (this.snapshot!=null) {
	    	snapshot=this.snapshot;    	
	    } else {
	    	this.snapshot=snapshot = Collections.unmodifiableMap(new HashMap<>(all));
		}
	    return snapshot;
	}

	/**
	 * Clears the cached copy, so getSnapshot returns null until createNGetSnapshot copies the
	 * current content of all.
	 */
	void updateSnapshot() {
		this.snapshot = null;
	}


	void add(D item, boolean update) {
		modified = new Date();

		//Запоминаем прежние значения индексируемых свойств до добавления
		Map<String, Object> oldReverseMap = getIndexedProperties(item.getClass().getName()).stream()
				.map(propertyName -> new MiscUtil.Pair<>(propertyName, Optional.ofNullable(indexableItemsReverse.get(propertyName))
						.map(reverseMap -> reverseMap.get(item))
						.orElse(null)))
				.filter(p -> p.getSecond() != null)
				.collect(Collectors.toMap(MiscUtil.Pair::getFirst, MiscUtil.Pair::getSecond));
		// The old reverse values are captured above because this call deletes the item's entries
		// from indexableItemsReverse. update is passed as false here, so the snapshot is reset
		// only by the check below.
		remove(item.getCode(), false);
		all.put(item.getCode(), item);
		// With update false, the cached snapshot keeps the previous content until updateSnapshot
		// runs.
		if (update) {
			updateSnapshot();
		}
		// Blank remote uids, as tested by isBlank with the true flag, are not indexed.
		if (!TextUtil.isBlank(item.getRemoteUid(), true)) {
			remoteUid2items.put(item.getRemoteUid(), item);
		}
		// Each variant is filed twice: once under its bare value and once under the value|system
		// key.
		for (Map.Entry<String,String> entry:item.getCodeVariants().entrySet()) {
			Set<D> set = varCode2items.get(entry.getValue());
			if (set == null) {
				set = new HashSet<D>();
				varCode2items.put(entry.getValue(), set);
			}
			set.add(item);
			String key = entry.getValue() + '|' + entry.getKey();
			Set<D> set1 = varCodeCodesystem2items.get(key);
			if (set1 == null) {
				set1 = new HashSet<D>();
				varCodeCodesystem2items.put(key, set1);
			}
			set1.add(item);
		}

		// A property whose value is null or cannot be read is skipped, so the item is missing from
		// that property's index.
		for(String propertyName:getIndexedProperties(item.getClass().getName())) {
			//Получаем значение
			Object val;
			try {
				val=PropertyUtils.getProperty(item, propertyName);
				if (val==null) {
					continue;
				}
			} catch (Exception e) {
				log.error(String.format("unable to get value of field \"%s\" of dictionary \"%s\"",propertyName,item.getClass().getName()),e);
				continue;
			}
			//Добавляем значение
			Map<Object,Set<D>> map=indexableItems.get(propertyName);
			if (map==null) {
				map=new HashMap<>();
				indexableItems.put(propertyName, map);
			}
			//Удаляем элемент из прошлой верчии с измененным свойством
			Set<D> set=map.get(oldReverseMap.get(propertyName));
			// oldReverseMap has no entry for a property that was not indexed before. get(null)
			// then finds no bucket, because null values are never stored as keys.
			if (set != null) {
				set.remove(item);
			}


			//Добаввляем новое значение свойства
			set=map.get(val);
			if (set==null) {
				set=new HashSet<D>();
				map.put(val, set);
			}
			set.add(item);
			//Добавляем значение
			Map<D,Object> mapReverse=indexableItemsReverse.get(propertyName);
			if (mapReverse==null) {
				mapReverse=new HashMap<>();
				indexableItemsReverse.put(propertyName, mapReverse);
			}
			mapReverse.put(item, val);
		}
		// Each element of a Collection, or each value of a Map, becomes its own key. An item with
		// tags [a, b] is therefore found under both a and b; values of any other type are logged
		// and skipped.
		for(String propertyName:getIndexedCollections(item.getClass().getName())) {
			//Получаем значение
			Object val;
			try {
				val=PropertyUtils.getProperty(item, propertyName);
				if (val==null) {
					continue;
				}
			} catch (Exception e) {
				log.error(String.format("unable to get value of field \"%s\" of dictionary \"%s\"",propertyName,item.getClass().getName()),e);
				continue;
			}
			//Добавляем значение
			Map<Object,Set<D>> map=indexableItems.computeIfAbsent(propertyName, prop -> new HashMap<>());
			//Добавляем значение
			Map<D,Object> mapReverse=indexableItemsReverse.computeIfAbsent(propertyName, prop -> new HashMap<>());

			//Удаляем элемент из прошлой верчии с измененным свойством
			for(Object old:elementsOf(mapReverse.get(item))) {
				Set<D> set=map.get(old);
				if (set != null) {
					set.remove(item);
				}
			}

			Collection valCol=null;
			if (val instanceof Collection) {
				valCol=(Collection)val;
			} else if (val instanceof Map) {
				valCol=((Map)val).values();
			}else {
				log.warn(String.format("unable to convert to collection value of field \"%s\" of dictionary \"%s\"",propertyName,item.getClass().getName()));
				continue;				
			}
			for(Object obj:valCol) {
				Set<D> s=map.computeIfAbsent(obj, v -> new HashSet<D>());
				s.add(item);
			}

			// The whole collection object is stored, so a later add can go through the same
			// elements to unfile them.
			mapReverse.put(item, val);
		}

		// The primary code itself is searchable only if it also appears among the variant codes.
		for (String str:item.getTranslations().values()) {
			addToTextIndex(item, str);
		}
		for (String str:item.getSpellVariants()) {
			addToTextIndex(item, str);
		}
		for (String str:item.getCodeVariants().values()) {
			addToTextIndex(item, str);
		}
	}

	/**
	 * Reads MetaRegistry on every call. For an unregistered class it logs an error and returns an
	 * empty set, so the item lands only in the code, variant, uid and text indexes.
	 */
	private static  Set<String> getIndexedProperties(String clsName) {
		DictionaryType dtype=MetaRegistry.get().getDictionaries().get(clsName);
		if (dtype==null) {
			log.error(String.format("dictionary \"%s\" is absent in MetaRegistry",clsName));
			return Collections.emptySet();
		}
		Set<String> result=new HashSet<>();
		for(DictionaryProperty prop:dtype.getProperties().values()) {
			if (prop.isIndexed()) {
				result.add(prop.getId());
			}
		}
		return result;
	}

	/**
	 * Same as getIndexedProperties, but it selects the collections marked as indexed.
	 */
	private static  Set<String> getIndexedCollections(String clsName) {
		DictionaryType dtype=MetaRegistry.get().getDictionaries().get(clsName);
		if (dtype==null) {
			log.error(String.format("dictionary \"%s\" is absent in MetaRegistry",clsName));
			return Collections.emptySet();
		}
		Set<String> result=new HashSet<>();
		for(DictionaryCollection coll:dtype.getCollections().values()) {
			if (coll.isIndexed()) {
				result.add(coll.getId());
			}
		}
		return result;
	}

	
	
	/**
	 * Returns the elements of a Collection or the values of a Map; null or any other value gives
	 * an empty set.
	 */
	private static Collection<?> elementsOf(Object val) {
		if (val instanceof Collection) {
			return (Collection<?>) val;
		} else if (val instanceof Map) {
			return ((Map<?, ?>) val).values();
		}
		return Collections.emptySet();
	}

	/**
	 * Adds the item to the bucket of each word in the text and creates buckets on demand.
	 */
	private void addToTextIndex(D item, String text) {
		if (TextUtil.isBlank(text)) {
			return;
		}
		for (String key : split(text)) {
			if (!TextUtil.isBlank(key)) {
				Set<D> set = text2items.get(key);
				if (set == null) {
					set = new HashSet<D>();
					text2items.put(key, set);
				}
				set.add(item);
			}
		}
	}

	/**
	 * For an unknown code it only updates modified and possibly the snapshot. Variant and text
	 * buckets left empty are deleted, while empty property buckets stay in indexableItems.
	 */
	void remove(String code, boolean update) {
		modified = new Date();
		D item = all.remove(code);
		if (update) {
			updateSnapshot();
		}
		if (item == null) {
			return;
		}
		else if (!TextUtil.isBlank(item.getRemoteUid(), true)) {
			remoteUid2items.remove(item.getRemoteUid());
		}
		for (Map.Entry<String,String> entry:item.getCodeVariants().entrySet()) {
			Set<D> set = varCode2items.get(entry.getValue());
			if (set != null) {
				set.remove(item);
				if (set.isEmpty()) {
					varCode2items.remove(entry.getValue());
				}
			}
			String key = entry.getValue() + '|' + entry.getKey();
			Set<D> set1 = varCodeCodesystem2items.get(key);
			if (set1 != null) {
				set1.remove(item);
				if (set1.isEmpty()) {
					varCodeCodesystem2items.remove(key);
				}
			}
		}

		// Values are read from the item as it is now; a bucket holding an older value of the same
		// item is not touched here.
		for(String propertyName:getIndexedProperties(item.getClass().getName())) {
			//Получаем значение
			Object val;
			try {
				val=PropertyUtils.getProperty(item, propertyName);
				if (val==null) {
					continue;
				}
			} catch (Exception e) {
				log.error(String.format("unable to get value of field \"%s\" of dictionary \"%s\"",propertyName,item.getClass().getName()),e);
				continue;
			}
			//Удаляем значение
			Map<Object,Set<D>> map=indexableItems.get(propertyName);
			if (map!=null) {				
				Set<D> set=map.get(val);
				if (set!=null) {
					set.remove(item);
				}
			}
			Map<D,Object> mapReverse=indexableItemsReverse.get(propertyName);
			if (mapReverse!=null) {
				mapReverse.remove(item);
			}
		}

		for(String propertyName:getIndexedCollections(item.getClass().getName())) {
			//Получаем значение
			Object val;
			try {
				val=PropertyUtils.getProperty(item, propertyName);
				if (val==null) {
					continue;
				}
			} catch (Exception e) {
				log.error(String.format("unable to get value of field \"%s\" of dictionary \"%s\"",propertyName,item.getClass().getName()),e);
				continue;
			}
			Map<Object,Set<D>> map=indexableItems.get(propertyName);
			if (map==null) {				
				continue;
			}

			for(Object obj:elementsOf(val)) {
				Set<D> set=map.get(obj);
				if (set != null) {
					set.remove(item);
				}
			}
		}


		
		for (String str:item.getTranslations().values()) {
			removeFromTextIndex(item, str);
		}
		for (String str:item.getSpellVariants()) {
			removeFromTextIndex(item, str);
		}
		for (String str:item.getCodeVariants().values()) {
			removeFromTextIndex(item, str);
		}
	}

	/**
	 * Mirrors addToTextIndex and drops a word from the trie once no item uses it.
	 */
	private void removeFromTextIndex(D item, String text) {
		if (TextUtil.isBlank(text)) {
			return;
		}
		for (String key : split(text)) {
			if (!TextUtil.isBlank(key)) {
				Set<D> set = text2items.get(key);
				if (set != null) {
					set.remove(item);
					if (set.isEmpty()) {
						text2items.remove(key);
					}
				}
			}
		}
	}

	D findByCode(String code) {
		D item = all.get(code);
		return item;
	}

	D findByRemoteUid(String remoteUid) {
		D item = remoteUid2items.get(remoteUid);
		return item;
	}

	/**
	 * With code systems given, it returns the union of items whose variant matches the code under
	 * any listed system. Without them, lookup("X") returns the item whose primary code is X first,
	 * followed by items with variant X under any system, in insertion order.
	 */
	Set<D> lookup(String code, String... codeSystems) {
		Set<D> result = new LinkedHashSet<D>();
		if (codeSystems != null && codeSystems.length > 0) {
			for (String codeSystem:codeSystems) {
				Set<D> set = varCodeCodesystem2items.get(code + '|' + codeSystem);
				if (set != null) {
					result.addAll(set);
				}
			}
		}
		else {
			D item = all.get(code);
			if (item != null) {
				result.add(item);
			}
			Set<D> set = varCode2items.get(code);
			if (set != null) {
				result.addAll(set);
			}
		}
		return result;
	}

	/**
	 * Each word of the pattern collects the items from the entries that text2items.search yields
	 * for it, and the results are intersected across words. "red car" therefore needs both words
	 * to match. A pattern with no words returns a new empty set.
	 */
	Set<D> search(String pattern) {
		Set<D> result = null;
		for (String str : split(pattern)) {
			if (!TextUtil.isBlank(str)) {
				Set<D> set = new HashSet<D>();
				Iterator<Map.Entry<String, Set<D>>> it=text2items.search(str);
				while(it.hasNext()) {
					Set<D> set1=it.next().getValue();
					set.addAll(set1);
				}
				if (result == null) {
					result = set;
				}
				else {
					result.retainAll(set);
				}
			}
		}
		return result == null ? new HashSet<D>() : result;
	}


	/**
	 * EQUALS and CONTAINS both do the same exact-key lookup in indexableItems. For a collection
	 * property, CONTAINS x finds items whose collection has element x. It returns a read-only
	 * copy, or an empty set for a blank property name, a null operation or value, or an unindexed
	 * property.
	 */
	Set<D> search(DictSearchCriterion criterion) {
		if (TextUtil.isBlank(criterion.getPropertyName())
				|| criterion.getOperation() == null) {
			return Collections.emptySet();
		}
		switch (criterion.getOperation()) {
		case EQUALS:
		case CONTAINS:
			if (criterion.getValue() == null) {
				return Collections.emptySet();
			}
			Map<Object,Set<D>> map=indexableItems.get(criterion.getPropertyName());
			if (map==null) {
				return Collections.emptySet();
			}
			Set<D> set =map.get(criterion.getValue());
			if (set == null) {
				return Collections.emptySet();
			}
			//FIXME клонировать с типом
			return Collections.unmodifiableSet(new HashSet(set));

		default:
			return Collections.emptySet();
		}

	}

}
