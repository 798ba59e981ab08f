package com.evtavan.xtrip.common.format.object;

/**
 * Свойство объекта формата
 */
public interface FormatObjectProperty {

    /**
     * Идентификатор свойства
     */
    String getId();

    /**
     * Метка свойства
     */
    String getTag();

    /**
     * Идентификатор объекта, для которого определено свойство
     */
    String getObjectId();
}
