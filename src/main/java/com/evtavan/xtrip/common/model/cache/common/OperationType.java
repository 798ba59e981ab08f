/*
 * Enumerates two change kinds, MODIFIED and DELETED.
 */
package com.evtavan.xtrip.common.model.cache.common;

public enum OperationType {

    MODIFIED, DELETED
}
