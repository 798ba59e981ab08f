package com.evtavan.xtrip.common.util;

/**
 * Marker interface, means that object is just a reference to Entity
 */
public interface XReference {
}
