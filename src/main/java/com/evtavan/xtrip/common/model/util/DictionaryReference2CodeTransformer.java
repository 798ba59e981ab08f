/*
 * Maps a dictionary reference to its code for CollectionUtil transformations, passing a null item
 * through as null.
 */
package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.CollectionUtil;

/**
 * Трансформер DictionaryReference в код
 */
public class DictionaryReference2CodeTransformer implements CollectionUtil.ItemTransformer<DictionaryReference<?>, String> {

	@Override
	public String transform(DictionaryReference<?> item) {
		return item == null ? null : item.getCode();
	}

}
