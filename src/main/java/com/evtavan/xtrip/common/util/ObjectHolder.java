/*
 * Wraps one mutable value so that values can be kept in collections and compared through the
 * holder. toHolders and fromHolders wrap and unwrap lists in the same order.
 */
package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a value; equality and hash code are delegated to the wrapped value.
 */
public class ObjectHolder<T> implements Identity{

    private T value;

    public ObjectHolder() {
        super();
    }

    public ObjectHolder(T value) {
        this();
        this.value = value;
    }

    /**
     * Returns the value's hash code as a decimal string, or null for a null value. Two equal
     * values therefore share a uid, and setUid ignores its argument.
     */
    public String getUid() {
        return value == null ? null : String.valueOf(value.hashCode());
    }

    public void setUid(String uid) {

    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ObjectHolder) {
            ObjectHolder<?> oh = (ObjectHolder<?>) obj;
            return MiscUtil.equals(value, oh.getValue());
        } else {
            return false;
        }
    }

    /**
     * Gives 0 for a null value, so all holders of null share a hash.
     */
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public static <T> List<ObjectHolder<T>> toHolders(List<T> values) {
        List<ObjectHolder<T>> result = new ArrayList<ObjectHolder<T>>();
        for (T value : values) {
            result.add(new ObjectHolder<T>(value));
        }
        return result;
    }

    public static <T> List<T> fromHolders(List<ObjectHolder<T>> values) {
        List<T> result = new ArrayList<T>();
        for (ObjectHolder<T> value : values) {
            result.add(value.getValue());
        }
        return result;
    }

    public static <T> ObjectHolder<T> of(T value) {
        return new ObjectHolder<T>(value);
    }

}
