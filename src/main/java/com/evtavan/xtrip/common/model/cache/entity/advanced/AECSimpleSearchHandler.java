package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;

/**
 * Обработчик простого индекса сущности.
 *
 * @param <E> тип сущности
 * @param <I> тип индекса
 */
public interface AECSimpleSearchHandler<E extends BaseEntity, I extends EntityIndex<E>> {

    /**
     * Получение типа индекса.
     *
     * @return тип индекса
     */
    Class<I> getIndexClass();

    /**
     * Получение свойства индекса.
     *
     * @return свойство индекса
     */
    String getPropertyName();

}
