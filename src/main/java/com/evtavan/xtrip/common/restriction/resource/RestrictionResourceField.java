package com.evtavan.xtrip.common.restriction.resource;

/**
 * Описатель поля ресурса ограничения.
 */
public interface RestrictionResourceField {

	/**
	 * Идентификатор.
	 */
	String getId();

	/**
	 * Наименование.
	 */
	String getName();

	/**
	 * Идентификатор ресурса, которому принадлежит данное поле.
	 */
	String getResourceId();

	/**
	 * Расширенная информация.
	 */
	String getInfo();

}
