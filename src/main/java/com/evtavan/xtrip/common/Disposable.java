/*
 * Contract that Environment.unpublish calls to release a published object.
 */
package com.evtavan.xtrip.common;

public interface Disposable {
    void dispose();
}
