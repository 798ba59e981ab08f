package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;

/**
 * Индексный обработчик сущности.
 *
 * @param <E> тип сущности
 * @param <I> тип индекса
 */
public interface AECSearchHandler<E extends BaseEntity, I extends EntityIndex<E>> {

    /**
     * Получение типа индекса.
     *
     * @return тип индекса
     */
    Class<I> getIndexClass();

}
