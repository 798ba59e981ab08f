/*
 * Maps an entity reference to its caption for CollectionUtil transformations, passing a null item
 * through as null.
 */
package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.util.CollectionUtil;

/**
 * Трансформер EntityReference в описание
 */
public class EntityReference2CaptionTransformer implements CollectionUtil.ItemTransformer<EntityReference<?>, String>{

	@Override
	public String transform(EntityReference<?> item) {
		return item == null ? null : item.getCaption();
	}

}
