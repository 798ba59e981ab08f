/*
 * Immutable holder implementing FormatObjectProxy: the id, object id, parent proxy and wrapped
 * object are fixed in the constructor and returned unchanged by the getters.
 */
package com.evtavan.xtrip.common.format.object.standard;

import com.evtavan.xtrip.common.format.object.FormatObjectProxy;

public class StandardFormatObjectProxy implements FormatObjectProxy {

    private final String id;
    private final String objectId;
    private final FormatObjectProxy parent;
    private final  Object object;

    /**
     * No argument is checked, so any of them, parent included, may be null as passed.
     */
    public StandardFormatObjectProxy(String id, String objectId, FormatObjectProxy parent, Object object) {
        this.id = id;
        this.objectId = objectId;
        this.parent = parent;
        this.object = object;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public FormatObjectProxy getParent() {
        return parent;
    }

    @Override
    public Object getObject() {
        return object;
    }
}
