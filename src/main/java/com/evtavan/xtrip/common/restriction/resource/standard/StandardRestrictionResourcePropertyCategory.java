/*
 * Names the categories of resource property that restriction conditions are grouped by.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

//Категории свойств для блока отборов
public enum  StandardRestrictionResourcePropertyCategory {
    NULL,
    BOOLEAN,
    STRING,
    LOCALE,
    NUMBER,   
    ENUM,     
    DICTIONARY,
    ENTITY,
    DATE
}
