/*
 * Pairs a value with the date from which it applies, and supports deep copying through XCloneable.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;

import java.util.Date;
import java.util.Map;

/**
 * Класс для хранения исторических значений: значение действует начиная с даты date.
 */
public class HistoricalValue<T> extends BaseIdentity implements XCloneable {

    private static final long serialVersionUID = 3790384474981163527L;

    private Date date;
    private T value;

    /**
     * Получить дату, с которой действует значение
     */
    public Date getDate(){
        return date;
    }

    /**
     * Установить дату, с которой действует значение
     */
    public void setDate(Date val){
        date = val;
    }

    /**
     * Получить значение
     */
    public T getValue(){
        return value;
    }

    /**
     * Установить значение
     */
    public void setValue(T val){
        value = val;
    }

    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        // A raw HistoricalValue lets the untyped result of cloneObject be assigned to value
        // without a cast to T.
        @SuppressWarnings({"rawtypes", "unchecked"})
        HistoricalValue clone = new HistoricalValue<>();
        // The newUids flag and the uids map pass unchanged to every helper call, both here and for
        // the value.
        clone.setUid(XCloneHelper.getNewUid(getUid(), newUids, uids));
        clone.date = XCloneHelper.cloneDate(date);
        // Only uid, date and value are set on the copy; the date and the value are both copied
        // through XCloneHelper.
        clone.value = XCloneHelper.cloneObject(this.value, newUids, uids);
        return clone;
    }
}
