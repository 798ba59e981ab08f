package com.evtavan.xtrip.common.meta.export;

/**
 * Тип данных для собственности.
 */
public enum ExportedElementDataType {
	/** Строка. */
	STRING,
	/** Ссылка на другую сущность. */
	REFERENCE,
	/** Сущность, специфически определенный тип. */
	ENTITY,
	/** Дата (без времени). */
	DATE,
	/** Дата со временем. */
	DATETIME,
	/** Логическое значение. */
	BOOLEAN,
	/** Целочисленное значение без десятичных знаков. */
	INTEGER,
	/**  BigDecimal. */
	BIGDECIMAL
}
