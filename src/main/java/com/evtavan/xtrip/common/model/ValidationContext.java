package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.model.validation.ValidationMessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 *
 * Результат валидации для объекта.
 *
 */
public interface ValidationContext extends Serializable{

	/**
	 * Возвращает сообщения валидации по указанному свойству объекта.
	 * @param property String
	 * @return коллекция ValidationMessage
	 */
	Collection<ValidationMessage> getValidationMessages(String property);

	/**
	 * Возвращает сообщения валидации по указанному свойству объекта, являющемуся коллекцией.
	 * @param property String
	 * @return Map карта сообщений, ключом которой является индекс элемента коллекции
	 */
	Map<Integer, Collection<ValidationMessage>> getValidationMessagesForSimpleCollection(String property);
}
