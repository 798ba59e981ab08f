package com.evtavan.xtrip.common.format.object;

import java.util.Collection;

/**
 * Привязка объекта формата
 */
public interface FormatObjectBinder {

    /**
     * Идентификатор привязки объекта формата
     */
    String getId();

    /**
     * Идентификатор объекта привязки
     */
    String getObjectId();

    /**
     * Идентификатор привязываемого объекта
     */
    String getBindObjectId();

    /**
     * Получить привязанные объекты
     *
     * @param object привязываемый объект
     */
    Collection<?> getBindObjects(Object object);
}
