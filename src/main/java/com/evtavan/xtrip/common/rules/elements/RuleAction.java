package com.evtavan.xtrip.common.rules.elements;

import java.io.Serializable;

/**
 * Действие по изменению свойства объекта
 */
public interface RuleAction extends Serializable {

    /**
     * ID, уникальный в рамках правила
     */
    String getId();

    /**
     * То, что можно показать пользователю (свойство имеет смысл скорее для GUI)
     */
    String getDisplayName();

    /**
     * Имя рендерера, который показывает данный объект в GUI
     */
    String getRendererId();

    /**
     * @return TRUE, если значение задается в интерфейсе
     */
    boolean hasValue();

    /**
     * Appends a text form of value to info; the caller owns the builder.
     */
    void buildInfo(StringBuilder info, Object value);

    /**
     * Метод используется в тех случаях, когда нам требуется понять, к какому правилу
     * относится значение value для заданного действия
     */
    String getRuleCategoryValue(Object value, Object tag) throws Exception;

    /**
     * Собственно действие. Отрабатывается в случае, если все условия выполнены
     */
    void apply(RuleProxy<?, ?> proxy, Object value) throws Exception;

}
