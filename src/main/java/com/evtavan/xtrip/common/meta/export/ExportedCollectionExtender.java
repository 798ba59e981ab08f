package com.evtavan.xtrip.common.meta.export;

import java.util.Map;

/**
 * Расширяет возможные типы элементов в возможной коллекции уже существующих
 * специфических расширяемых типов, которые будут всегда существовать
 */
public interface ExportedCollectionExtender {

/**
 * Возвращает дополнительные возможные типы которыми может быть заполнена коллекция
 * @return карта id to имя типа
 */
Map<String, String> getAdditionalPossibleMembers();

}
