/*
 * Holds string constants whose values match their own names exactly. A caller that passes one of
 * them on therefore hands over the same text as the identifier it wrote in code. All the names
 * share the REST_DOCS_ prefix. They are grouped into general description parts, collection kinds,
 * single-value kinds, reference kinds, geolocation fields and type-hierarchy wording.
 */
package com.evtavan.xtrip.common.rest.l10n;

public class Messages {

	/**
	 * General parts of a description: parameters and result, object specification, a single
	 * parameter, format, constant, description text, the mandatory mark, plain strings, objects of
	 * a type and collections of a type.
	 */
	public static String REST_DOCS_PARAMETERS_AND_RESULT="REST_DOCS_PARAMETERS_AND_RESULT";
	public static String REST_DOCS_OBJECT_SPECIFICATION="REST_DOCS_OBJECT_SPECIFICATION";
	public static String REST_DOCS_PARAMETER="REST_DOCS_PARAMETER";
	public static String REST_DOCS_FORMAT="REST_DOCS_FORMAT";
	public static String REST_DOCS_CONSTANT="REST_DOCS_CONSTANT";
	public static String REST_DOCS_DESCRIPTION="REST_DOCS_DESCRIPTION";
	public static String REST_DOCS_MANDATORY="REST_DOCS_MANDATORY";
	public static String REST_DOCS_STRING="REST_DOCS_STRING";
	public static String REST_DOCS_OBJECT_AND_TYPE="REST_DOCS_OBJECT_AND_TYPE";
	public static String REST_DOCS_COLLECTION_OF_TYPE="REST_DOCS_COLLECTION_OF_TYPE";
	/**
	 * Wording for validation rules and for deprecated items.
	 */
	public static final String REST_DOCS_VALIDATION = "REST_DOCS_VALIDATION";
	public static final String REST_DOCS_DEPRECATED = "REST_DOCS_DEPRECATED";
	/**
	 * Collection keys, one for each element kind: strings, integers, booleans, decimals, enums,
	 * entity references, dictionary references and key-value pairs. One more key covers
	 * collections whose element type is unknown.
	 */
	public static final String REST_DOCS_COLLECTION_OF_UNKNOWN_TYPE_ELEMENTS = "REST_DOCS_COLLECTION_OF_UNKNOWN_TYPE_ELEMENTS";
	public static final String REST_DOCS_STRING_COLLECTION = "REST_DOCS_STRING_COLLECTION";
	public static final String REST_DOCS_INTEGER_COLLECTION = "REST_DOCS_INTEGER_COLLECTION";
	public static final String REST_DOCS_BOOLEAN_COLLECTION = "REST_DOCS_BOOLEAN_COLLECTION";
	public static final String REST_DOCS_DECIMAL_COLLECTION = "REST_DOCS_DECIMAL_COLLECTION";
	public static final String REST_DOCS_ENUM_COLLECTION = "REST_DOCS_ENUM_COLLECTION";
	public static final String REST_DOCS_ENTITY_REFERENCE_COLLECTION = "REST_DOCS_ENTITY_REFERENCE_COLLECTION";
	public static final String REST_DOCS_DICTIONARY_REFERENCE_COLLECTION = "REST_DOCS_DICTIONARY_REFERENCE_COLLECTION";
	public static final String REST_DOCS_KEY_VALUE_COLLECTION = "REST_DOCS_KEY_VALUE_COLLECTION";
	/**
	 * Single-value keys that mirror the collection kinds above, plus binary data and characters,
	 * with REST_DOCS_UNKNOWN_TYPE as the fallback.
	 */
	public static final String REST_DOCS_UNKNOWN_TYPE = "REST_DOCS_UNKNOWN_TYPE";
	public static final String REST_DOCS_INTEGER = "REST_DOCS_INTEGER";
	public static final String REST_DOCS_BOOLEAN = "REST_DOCS_BOOLEAN";
	public static final String REST_DOCS_DECIMAL = "REST_DOCS_DECIMAL";
	public static final String REST_DOCS_BINARY_DATA = "REST_DOCS_BINARY_DATA";
	public static final String REST_DOCS_CHARACTER = "REST_DOCS_CHARACTER";
	public static final String REST_DOCS_ENUM = "REST_DOCS_ENUM";
	/**
	 * Reference keys come in pairs, an ..._OF_TYPE variant and a plain variant. There are pairs
	 * for entity, dictionary, enum, aircraft and geolocation references, spread over the lines
	 * below.
	 */
	public static final String REST_DOCS_ENTITY_REFERENCE_OF_TYPE = "REST_DOCS_ENTITY_REFERENCE_OF_TYPE";
	public static final String REST_DOCS_DICTIONARY_REFERENCE_OF_TYPE = "REST_DOCS_DICTIONARY_REFERENCE_OF_TYPE";
	public static final String REST_DOCS_INFORMATION_MESSAGES = "REST_DOCS_INFORMATION_MESSAGES";
	public static final String REST_DOCS_OBJECT_ARRAY = "REST_DOCS_OBJECT_ARRAY";
	/**
	 * Fields shown for a reference: its identifier, the referenced type, a title and a dictionary
	 * code.
	 */
	public static final String REST_DOCS_IDENTIFIER = "REST_DOCS_IDENTIFIER";
	public static final String REST_DOCS_REFERENCED_TYPE = "REST_DOCS_REFERENCED_TYPE";
	public static final String REST_DOCS_TITLE = "REST_DOCS_TITLE";
	public static final String REST_DOCS_DICTIONARY_CODE = "REST_DOCS_DICTIONARY_CODE";
	public static final String REST_DOCS_ENUM_REFERENCE_OF_TYPE = "REST_DOCS_ENUM_REFERENCE_OF_TYPE";
    public static final String REST_DOCS_ENUM_REFERENCE="REST_DOCS_ENUM_REFERENCE";
    public static final String REST_DOCS_ENTITY_REFERENCE="REST_DOCS_ENTITY_REFERENCE";
    public static final String REST_DOCS_ACCESSIBLE="REST_DOCS_ACCESSIBLE";
    public static final String REST_DOCS_AIRCRAFT_REFERENCE_OF_TYPE="REST_DOCS_AIRCRAFT_REFERENCE_OF_TYPE";
	public static final String REST_DOCS_AIRCRAFT_REFERENCE="REST_DOCS_AIRCRAFT_REFERENCE";
	public static final String REST_DOCS_DICTIONARY_REFERENCE="REST_DOCS_DICTIONARY_REFERENCE";
	public static final String REST_DOCS_GEOLOCATION_REFERENCE_OF_TYPE="REST_DOCS_GEOLOCATION_REFERENCE_OF_TYPE";
	public static final String REST_DOCS_GEOLOCATION_REFERENCE="REST_DOCS_GEOLOCATION_REFERENCE";
	/**
	 * Keys for the parts of a geolocation reference: code, type, city, city code and country.
	 */
	public static final String REST_DOCS_GEOLOCATION_CODE="REST_DOCS_GEOLOCATION_CODE";
	public static final String REST_DOCS_GEOLOCATION_TYPE="REST_DOCS_GEOLOCATION_TYPE";
	public static final String REST_DOCS_GEOLOCATION_CITY="REST_DOCS_GEOLOCATION_CITY";
	public static final String REST_DOCS_GEOLOCATION_CITY_CODE="REST_DOCS_GEOLOCATION_CITY_CODE";
	public static final String REST_DOCS_GEOLOCATION_COUNTRY="REST_DOCS_GEOLOCATION_COUNTRY";
	/**
	 * Type-hierarchy wording for known implementations, implemented interfaces and extended
	 * classes, followed by a key for arrays.
	 */
	public static final String REST_DOCS_KNOWN_IMPLEMENTATIONS="REST_DOCS_KNOWN_IMPLEMENTATIONS";
	public static final String REST_DOCS_IMPLEMENTS="REST_DOCS_IMPLEMENTS";
	public static final String REST_DOCS_EXTENDS="REST_DOCS_EXTENDS";
	public static final String REST_DOCS_ARRAY="REST_DOCS_ARRAY";

}
