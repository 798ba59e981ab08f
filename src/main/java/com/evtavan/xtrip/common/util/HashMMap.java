/*
 * A multimap backed by a HashMap from each key to an ArrayList of its values, in insertion order
 * per key. Keys and pairs come out in HashMap iteration order.
 */
package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class HashMMap<TKey,TVal> implements MMap<TKey,TVal> {

	private final Map<TKey,List<TVal>> innerMap = new HashMap<TKey, List<TVal>>();

	@Override
	public MMap<TKey,TVal> put(TKey key, TVal val){
		// The first put for a key creates its list; later puts append. A repeated value is kept
		// again, so putting (k, v) twice yields two entries.
		List<TVal> currentAssociates = innerMap.get(key);
		if(currentAssociates == null){
			currentAssociates = new ArrayList<TVal>();
			innerMap.put(key, currentAssociates);
		}
		currentAssociates.add(val);
		return this;
	}

	@Override
	public List<TVal> get(TKey key){
		// Returns null, not an empty list, for a key never put. The list returned is the stored
		// one, so changing it changes the map.
		return innerMap.get(key);
	}

	@Override
	public List<MiscUtil.Pair<TKey, TVal>> entriesPlain(){
		List<MiscUtil.Pair<TKey, TVal>> result = new ArrayList<MiscUtil.Pair<TKey, TVal>>();
		for(Map.Entry<TKey, List<TVal>> entry:innerMap.entrySet()){
			// Flattens each key's list into one pair per value, so a key holding three values
			// gives three pairs.
			for(TVal val: entry.getValue()){
				result.add(new MiscUtil.Pair<TKey, TVal>(entry.getKey(),val));
			}
		}
		return result;
	}

	@Override
	public List<MiscUtil.Pair<TKey, List<TVal>>> entriesGrouped(){
		List<MiscUtil.Pair<TKey, List<TVal>>> result = new ArrayList<MiscUtil.Pair<TKey, List<TVal>>>();
		for(Map.Entry<TKey, List<TVal>> entry:innerMap.entrySet()){
			// Pairs hold the map's own lists rather than copies.
			result.add(new MiscUtil.Pair<TKey, List<TVal>>(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	@Override
	public List<TKey> keys(){
		// Copies the key set, so later puts do not change the returned list.
		return new ArrayList<TKey>(innerMap.keySet());
	}

	@Override
	public List<TVal> valuesPlain(){
		List<TVal> result = new ArrayList<TVal>();
		for(List<TVal> valList:innerMap.values()){
			result.addAll(valList);
		}
		return result;
	}

	@Override
	public List<List<TVal>> valuesGrouped(){
		List<List<TVal>> result = new ArrayList<List<TVal>>();
		for(List<TVal> valList:innerMap.values()){
			result.add(valList);
		}
		return result;
	}

	@Override
	public void clear(){
		// Drops all keys together with their lists.
		innerMap.clear();
	}

}
