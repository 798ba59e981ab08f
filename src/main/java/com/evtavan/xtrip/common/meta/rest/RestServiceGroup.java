/*
 * Service operations group holding only the state and parsing it inherits.
 */
package com.evtavan.xtrip.common.meta.rest;

/**
 * Service operations group.
 */
public class RestServiceGroup extends BaseServiceMetaElement {
    RestServiceGroup() {
    }
}
