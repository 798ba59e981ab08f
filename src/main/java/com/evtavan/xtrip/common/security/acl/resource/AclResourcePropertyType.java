/*
 * Kinds of property values. Several come in single and list pairs, and DATE and DATE_TIME each
 * have an interval variant.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public enum AclResourcePropertyType {
    NULL,
    STUB,
    STRING,
    STRING_LIST,
    DECIMAL,
    NUMBER,
    CURRENCY,
    CURRENCY_LIST,
    LOCALE,
    LOCALE_LIST,
    ENUM,
    ENUM_LIST,
    ENTITY,
    ENTITY_LIST,
    DICTIONARY,
    DICTIONARY_LIST,
    DATE,
    DATE_INTERVAL,
    DATE_TIME,
    DATE_TIME_INTERVAL
}
