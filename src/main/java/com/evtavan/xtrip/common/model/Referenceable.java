/*
 * Contract for objects that can return a reference to an entity.
 */
package com.evtavan.xtrip.common.model;

public interface Referenceable {

    EntityReference<? extends BaseEntity> getRef();
}
