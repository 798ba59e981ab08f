package com.evtavan.xtrip.common.restriction.resource;

/**
 *  Описатель условия, с помощью которого 
 *  ограничение сравнивает свойство ресурса и заданное значение.
 */
public interface RestrictionResourcePropertyCondition {

	/**
	 * Идентификатор условия.
	 */
	String getId();

	/**
	 * Возвращает наименование условия.
	 */
	String getName();

	/**
	 * Требуется ли для использования условия указание значения эталона?
	 */
	boolean hasRightSide();

}
