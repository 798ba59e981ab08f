/*
 * Exposes one map member of an Introspectable as a value holder that replaces the map's entries in
 * place.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.IValueHolder;

import java.util.Map;

public class IntrospectableMapValueHolder implements IValueHolder<Map> {
    private final Introspectable delegate;
    private final String memberId;

    public IntrospectableMapValueHolder(Introspectable delegate, String memberId) {
            this.delegate = delegate;
            this.memberId = memberId;
    }

    @Override
    public Map getValue() {
        return (Map) delegate.getValue(memberId);
    }

    @Override
    public void setValue(Map value) {
        // The member must already hold a non-null map; its entries are cleared, then all of
        // value's entries are copied in.
        Map map = (Map) delegate.getValue(memberId);
        map.clear();
        map.putAll(value);
    }
}
