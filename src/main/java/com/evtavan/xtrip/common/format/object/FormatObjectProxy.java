package com.evtavan.xtrip.common.format.object;

/**
 * Прокси объекта формата
 */
public interface FormatObjectProxy {

    /**
     * Идентификатор прокси
     */
    String getId();

    /**
     * Идентификатор объекта формата для результирующего объекта прокси
     */
    String getObjectId();

    /**
     * Прокси, из которого получен текущий прокси (может быть null)
     */
    FormatObjectProxy getParent();

    /**
     * Получить результирующий объект прокси
     */
    Object getObject();
}
