package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;

import java.util.Date;
import java.util.Map;

/**
 *
 * Класс для хранения периодизируемых значений. То есть значений, которые привязаны к определенным периодам времени.
 *
 */
public class PeriodicalValue<T> extends BaseIdentity implements XCloneable {

    private static final long serialVersionUID = -5265637680299997767L;

    /**
     * A null date leaves that side of the period open. With both null the value is undated, and
     * PeriodicalPropertyHelper.getValue prefers it.
     */
    private Date beginDate;
    private Date endDate;
    private T value;

    /**
     * Получить дату начала действия значения
     */
    public Date getBeginDate(){
        return beginDate;
    }

    /**
     * Установить дату начала действия значения
     */
    public void setBeginDate(Date val){
        beginDate = val;
    }

    /**
     * Получить дату окончания действия значения
     */
    public Date getEndDate(){
        return endDate;
    }

    /**
     * Установить дату окончания действия значения
     */
    public void setEndDate(Date val){
        endDate = val;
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
        // Raw type, because T is not known when the copy is created.
        @SuppressWarnings({"rawtypes", "unchecked"})
        PeriodicalValue clone = new PeriodicalValue<>();
        // The uid and the nested value go through the same uids map, so references inside the
        // value stay consistent with the copied uids.
        clone.setUid(XCloneHelper.getNewUid(getUid(), newUids,uids));
        clone.beginDate = XCloneHelper.cloneDate(beginDate);
        clone.endDate = XCloneHelper.cloneDate(endDate);
        clone.value = XCloneHelper.cloneObject(this.value, newUids, uids);
        return clone;
    }
}
