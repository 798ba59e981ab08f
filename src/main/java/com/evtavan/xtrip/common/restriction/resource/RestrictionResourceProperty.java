package com.evtavan.xtrip.common.restriction.resource;

/**
 * Определяет свойства ресурсов ограничений.
 */
public interface RestrictionResourceProperty {

	/**
	 * Identifier of the property, separate from the name shown to users.
	 */
	String getId();

	/**
	 * Наименование свойства.
	 */
	String getName();

	/**
	 * Описание свойства.
	 */
	String getDescriprion();

	/**
	 * Тип данных значения свойства. 
	 */
	Class<?> getType();

	/**
	 * Признак того, что это свойство - набор значений (коллекция).
	 */
	boolean isCollection();

	/**
	 * Признак того, что значение свойства включает время.
	 */
	boolean isTimeIncluded();

	/**
	 * Идентификатор ресурса, из состава которого происходит свойство.
	 */
	String getResourceId();

	/**
	 * Идентификатор категории свойства.
	 */
	String getCategoryId();

	/**
	 * Признак того, что свойство является системным.
	 */
	default boolean isSystem() {
		// By default a property is not system; only implementations that override this return
		// true.
		return false;
	}

}
