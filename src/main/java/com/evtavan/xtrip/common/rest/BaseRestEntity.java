/*
 * The base implementation rejects every member identifier in both getValue and setValue, so a
 * subclass exposes members only by overriding these methods.
 */
package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.model.Introspectable;

import java.io.Serializable;

public abstract class BaseRestEntity implements Serializable, Introspectable {

    private static final long serialVersionUID=1772569781394263284L;

    @Override
    public Object getValue(String memberId) {
        throw new IllegalArgumentException("unknown memberId " + memberId);
    }

    @Override
    public void setValue(String memberId, Object value) {
        throw new IllegalArgumentException("unknown memberId " + memberId);
    }
}
