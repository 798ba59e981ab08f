package com.evtavan.xtrip.common.restriction.resource;

import java.util.Map;

/**
 * Проекция ресурса, проверяемого на соответствие правилам 
 * ограничения.
 * Содержит информацию о ресурсе и значения его свойств.  
 * Проекция может содержать ссылку на родительскую проекцию.
 */
public interface RestrictionResourceProxy {

	/**
	 * Идентификатор проекции.
	 */
	String getId();

	/**
	 * Идентификатор ресурса, чья проекция содержится в данном объекте.
	 * @see RestrictionResource
	 */
	String getResourceId();

	/**
	 * Проекция вышестоящего ресурса, если имеется.
	 */
	RestrictionResourceProxy getParent();

	/**
	 * Исходный объект проекции.
	 */
	Object getObject();

	/**
	 * Значения свойств ресурса в форме
	 * свойство ->  значение.
	 * 
	 * @return отображение свойств ресурса 
	 */
	Map<String, Object> getProperties();

	/**
	 * Идентификатор контейнера данного ресурса.
	 */
	String containerUid();

}
