/*
 * Serializable holder pairing an entity reference with a timestamp; both start as null and are set
 * through setters.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;

import java.io.Serializable;
import java.util.Date;

public class ReferenceActualizationResult<E extends BaseEntity> implements Serializable{

    private static final long serialVersionUID = -7821111802610283508L;
    /**
     * The Date object is stored as given, so later changes to the caller's Date show through this
     * field.
     */
    private Date timestamp;
    private EntityReference<E> reference;
    
    public void setReference(EntityReference<E> value){
        reference = value;
    }
    
    public void setTimestamp(Date value){
        timestamp = value;
    }
    
    public EntityReference<E> getReference(){
        return reference;
    }
    
    public Date getTimestamp(){
        return timestamp;
    }
}
