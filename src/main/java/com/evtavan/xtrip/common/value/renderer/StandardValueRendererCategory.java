/*
 * Flat list of category constants: NULL and BOOLEAN stand alone, then each scalar kind is followed
 * by its list or interval variant, ending with DATE_TIME_INTERVAL.
 */
package com.evtavan.xtrip.common.value.renderer;

public enum StandardValueRendererCategory {
	
	NULL,
	
	BOOLEAN,
	
	STRING,
	STRING_LIST,
	
	CURRENCY,
	CURRENCY_LIST,
	
	LOCALE,
	LOCALE_LIST,
	
	BIG_DECIMAL,
	BIG_DECIMAL_INTERVAL,
	
	DOUBLE,
	DOUBLE_INTERVAL,

	FLOAT,
	FLOAT_INTERVAL,

	LONG,
	LONG_INTERVAL,
	
	INTEGER,
	INTEGER_INTERVAL,
	
	SHORT,
	SHORT_INTERVAL,
	
	BYTE,
	BYTE_INTERVAL,

	ENUM,
	ENUM_LIST,
	
	DICTIONARY,
	DICTIONARY_LIST,

	ENTITY,
	ENTITY_LIST,

	DATE,
	DATE_INTERVAL,
	
	DATE_TIME,
	DATE_TIME_INTERVAL,
	
	;

}
