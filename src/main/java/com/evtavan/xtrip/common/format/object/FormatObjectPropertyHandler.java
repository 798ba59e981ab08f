package com.evtavan.xtrip.common.format.object;

import com.evtavan.xtrip.common.model.entity.EntityStorageContext;
import com.evtavan.xtrip.common.util.TranslitUtil;

import java.util.Locale;

/**
 * Обработчик свойства объекта формата
 */
public interface FormatObjectPropertyHandler {

    /**
     * Правила транслитерации
     */
    TranslitUtil.TranslitRules TRANSLIT_RULES=TranslitUtil.TranslitRules.GOST_52535_1_2006;

    /**
     * Идентификатор обработчика
     */
    String getId();

    /**
     * Идентификатор свойства объекта формата, к которому применяется обработчик
     */
    String getPropertyId();

    /**
     * Вернуть значение свойства
     * @param object  объект, у которого извлекается свойство
     * @param fieldId  идентификатор поля
     * @param dataId   идентификатор дополнительных данных
     * @param locale   локаль форматирования
     * @param context  контекст сущностного хранилища
     * @return значение свойства
     */
    String getValue(FormatObjectProxy object, String fieldId, String dataId, Locale locale, EntityStorageContext context) throws Exception;

    /**
     * Является ли локаль необязательной для данного обработчика
     */
    default boolean isLocaleOptional() {
        // By default a locale is required; override to return true when getValue works without
        // one. The registry links each handler to one property through getPropertyId, and only one
        // handler per property is kept.
        return false;
    }

}
