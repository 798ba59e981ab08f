package com.evtavan.xtrip.common.format.object;

/**
 * Прокси-строитель объекта формата
 */
public interface FormatObjectProxyBuilder {
    /**
     * Идентификатор прокси-билдера
     */
    String getId();


    /**
     * Идентификатор объекта формата для результирующего объекта возвращаемого прокси
     */
    String getObjectId();

    /**
     * Построение прокси на основе заданного объекта или его родительского прокси
     * @param object объект-источник
     * @param parent родительский прокси или null
     * @return прокси объекта формата, идентификатор которого {@link #getObjectId()}
     */
    FormatObjectProxy buildProxy(Object object, FormatObjectProxy parent);
}
