/*
 * Value holder for a member whose object reference is never replaced. setValue keeps the object
 * currently held and overwrites its content from the given value.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.IValueHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IntrospectableReadOnlyValueHolder implements IValueHolder {

    private final Introspectable delegate;
    private final String memberId;

    public IntrospectableReadOnlyValueHolder(Introspectable delegate, String memberId) {
        this.delegate = delegate;
        this.memberId = memberId;
    }

    @Override
    public Object getValue() {
        return delegate.getValue(memberId);
    }

    @Override
    public void setValue(Object value)throws Exception {
        // The branch depends on the type of the object currently held, not on value. A BaseEntity
        // copies from value with false and an empty uid map. A Collection or Map is cleared and
        // refilled. Any other type raises Xeption.forDeveloper naming that type.
        Object finalValue = delegate.getValue(memberId);
        if (finalValue instanceof BaseEntity){
            BaseEntity baseEntity = (BaseEntity) finalValue;
            baseEntity.copyFrom((BaseEntity)value, false, new HashMap<>());
        } else if (finalValue instanceof Collection){
            Collection collection = (Collection) finalValue;
            collection.clear();
            //noinspection unchecked
            collection.addAll((Collection) value);
        } else if (finalValue instanceof Map){
            Map map = (Map) finalValue;
            map.clear();
            //noinspection unchecked
            map.putAll((Map) value);
        }else {
            throw Xeption.forDeveloper("unexpected final value type "+finalValue.getClass().getName());
        }
    }
}
