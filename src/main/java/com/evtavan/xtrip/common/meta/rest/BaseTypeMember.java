/*
 * Base for members that belong to a REST type: it records the owning type's id and builds resource
 * keys that combine owner and member id.
 */
package com.evtavan.xtrip.common.meta.rest;

public abstract class BaseTypeMember extends BaseDocumentedMetaElement {
    private final String owner;
    
    /**
     * Constructor
     * @param ownerId
     */
    @SuppressWarnings("javadoc")
    protected BaseTypeMember(String ownerId) {
        owner = ownerId;
    }
    
    @Override
    protected String getResourceKey() {
        // With owner "Order" and id "total" the key is "Order.total", so members of different
        // types can share an id without sharing a key.
        return new StringBuilder(owner).append('.').append(getId()).toString();
    }
    
    /**
     * Returns the owner
     * 
     * @returns the owner
     */
    @SuppressWarnings("javadoc")
    public String getOwner() {
        return owner;
    }

}
