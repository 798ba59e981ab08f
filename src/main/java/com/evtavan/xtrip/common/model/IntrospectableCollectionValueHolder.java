/*
 * Exposes one collection member of an Introspectable as a value holder, and replaces the
 * collection's contents in place instead of assigning a new collection.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.IValueHolder;

import java.util.Collection;

public class IntrospectableCollectionValueHolder implements IValueHolder<Collection> {
    private final Introspectable delegate;
    private final String memberId;

    public IntrospectableCollectionValueHolder(Introspectable delegate, String memberId) {
            this.delegate = delegate;
            this.memberId = memberId;
    }

    @Override
    public Collection getValue() {
        return (Collection) delegate.getValue(memberId);
    }

    @Override
    public void setValue(Collection value) {
        // The member must already hold a non-null collection; setValue empties it, then copies
        // every element of value into it.
        Collection collection = (Collection) delegate.getValue(memberId);
        collection.clear();
        //noinspection unchecked
        collection.addAll(value);
    }
}
