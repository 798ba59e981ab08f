package com.evtavan.xtrip.common.format.object;

/**
 * Объект формата
 */
public interface FormatObject {

    /**
     * Идентификатор объекта формата
     */
    String getId();

    /**
     * Метка объекта формата
     */
    String getTag();

    /**
     * Pattern of this format object; the registry keys objects by getId only.
     */
    String getPattern();
}
