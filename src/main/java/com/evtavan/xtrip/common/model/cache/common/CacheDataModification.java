/*
 * A modification query result: the time the result is valid up to, and a map from each changed
 * item's ModificationData to a Date. The getter hands out the live map, which callers fill and
 * read directly. CacheUpdater treats a null timestamp as a reset signal.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CacheDataModification<A extends XSerializable & XSSerializable & Identity> implements Serializable {
    private static final long serialVersionUID = -3443665206044106976L;
    private Date timeStamp;
    private final Map<ModificationData<A>, Date> updatedEntities = new HashMap<>();

    public void setTimeStamp(Date value) {
	this.timeStamp = value;
    }

    public Date getTimeStamp() {
	return timeStamp;
    }

    public Map<ModificationData<A>, Date> getUpdatedReferences() {
	return updatedEntities;
    }

}
