package com.evtavan.xtrip.common.model;

/**
 * 
 * Интерфейс для объектов, которые подлежат валидации.
 *
 */
public interface Validatable extends Introspectable{

	/**
	 * Возвращает результат валидации.
	 * @return ValidationContext
	 */
	ValidationContext getValidationContext();
}
