package com.evtavan.xtrip.common.restriction.resource;

/**
 * Объект, у которого можно узнать колонку поля.
 */
public interface RestrictionQueryable {
	/**
	 * Наименование колонки.
	 */
	String getColumn();
}
