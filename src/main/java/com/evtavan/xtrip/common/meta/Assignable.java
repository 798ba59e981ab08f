/*
 * Declares a single callback that receives a property name and a value.
 */
package com.evtavan.xtrip.common.meta;

public interface Assignable {
    void getValue(String propName, Object value);
}
