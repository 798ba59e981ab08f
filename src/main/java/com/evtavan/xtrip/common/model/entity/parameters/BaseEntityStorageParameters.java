/*
 * Holds per-call flags as a key-value map that subclasses expose through a chainable setter.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the entity storage call parameters: a per-call map of free-form flags for the backend.
 */
public abstract class BaseEntityStorageParameters<P extends BaseEntityStorageParameters<P>> implements Serializable {

    private static final long serialVersionUID = 1L;

    // HashMap: a flag may be put with a null value
    private final HashMap<String, Object> context = new HashMap<>();

    public Map<String, Object> getContext() {
        return context;
    }

    /**
     * The self type P makes chaining keep the subclass: with X extends
     * BaseEntityStorageParameters<X>, x.context("a", 1).context("b", 2) returns X.
     */
    @SuppressWarnings("unchecked")
    public P context(String key, Object value) {
        // A repeated key replaces its earlier value.
        context.put(key, value);
        return (P) this;
    }
}
