/*
 * Value holder that forwards both reads and writes for one member straight to the Introspectable,
 * so setValue replaces the member's value outright, unlike the collection, map and read-only
 * holders.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.IValueHolder;

public class IntrospectableValueHolder implements IValueHolder<Object> {
    private final Introspectable delegate;
    private final String memberId;

    public IntrospectableValueHolder(Introspectable delegate, String memberId) {
            this.delegate = delegate;
        this.memberId = memberId;
    }

    @Override
    public Object getValue() {
        return delegate.getValue(memberId);
    }

    @Override
    public void setValue(Object value) {
        delegate.setValue(memberId, value);
    }
}
