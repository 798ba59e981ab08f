/*
 * Mutable holder for a single value that reports every setValue through BeanBase's property-change
 * mechanism under the property name "value". The constructor that takes a value assigns the field
 * directly and fires no event.
 */
package com.evtavan.xtrip.common.util;

/**
 * Allows store any value and bind them to some components.
 *
 * @param <T>
 *        the type of stored value
 */
public class ValueHolder<T> extends BeanBase implements IValueHolder<T> {
    private static final long serialVersionUID = -5533453831623432182L;

    private T value;

    /**
     * Simple constructor.
     */
    public ValueHolder() {
    }

    /**
     * The shortcut for constructor and "setValue".
     *
     * @param aValue
     *        the value
     */
    public ValueHolder(T aValue) {
        value = aValue;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T val) {
        // The old value is captured before the assignment so that listeners receive both the
        // previous value and the new one.
        T oldValue = value;
        value = val;
        firePropertyChange("value", oldValue, value);
    }

}
