package com.evtavan.xtrip.common.util;

/**
 * Makes a bean capable of clearing.
 */
public interface XClearable {

    /**
     * If this object can be cleared, clears it and all nested objects (if any).
     */
    void clear();

}
