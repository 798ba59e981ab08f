/*
 * Contract for reading and writing an object's members by string identifier.
 */
package com.evtavan.xtrip.common.model;

public interface Introspectable {

    Object getValue(String memberId);
    void setValue(String memberId, Object value);
}
