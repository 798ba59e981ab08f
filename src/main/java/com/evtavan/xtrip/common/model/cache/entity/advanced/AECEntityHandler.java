package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.BaseEntity;

/**
 * Обработчик сущности.
 *
 * @param <E> тип сущности
 */
public interface AECEntityHandler<E extends BaseEntity> {

    /**
     * Получение типа сущности.
     *
     * @return тип сущности
     */
    Class<E> getEntityType();

    /**
     * Фильтр для обрабатываемых сущностей.
     *
     * @param entity сущность
     * @return признак обработки сущности
     */
    boolean accept(E entity);

}
