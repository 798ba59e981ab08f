/*
 * Names the entity type for which AECConfiguration reports captions as cached.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.BaseEntity;

public interface AECCaptionHandler<E extends BaseEntity> {
    Class<E> getEntityType();
}
