/*
 * Maps a dictionary reference to its toString text for CollectionUtil transformations, passing a
 * null item through as null.
 */
package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.CollectionUtil;

/**
 * Трансформер DictionaryReference в строку
 */
public class DictionaryReference2StringTransformer implements CollectionUtil.ItemTransformer<DictionaryReference<?>, String> {

	@Override
	public String transform(DictionaryReference<?> item) {
		return item == null ? null : item.toString();
	}

}
