/*
 * Maps an entity reference to its uid for CollectionUtil transformations, passing a null item
 * through as null.
 */
package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.util.CollectionUtil;

/**
 * Трансформер EntityReference в UID
 */
public class EntityReference2UidTransformer implements CollectionUtil.ItemTransformer<EntityReference<?>, String> {

	@Override
	public String transform(EntityReference<?> item) {
		return item == null ? null : item.getUid();
	}

}
