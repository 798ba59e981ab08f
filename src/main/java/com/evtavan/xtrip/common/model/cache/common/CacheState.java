/*
 * Holds the cache's last-synchronized time in a volatile field; initializeTimeStamp sets it only
 * while null, while setTimeStamp always overwrites.
 */
package com.evtavan.xtrip.common.model.cache.common;

import java.util.Date;

public class CacheState {
    private volatile Date timeStamp;

    public Date getTimeStamp() {
	return timeStamp;
    }

    public void setTimeStamp(Date timeStampValue) {
	this.timeStamp = timeStampValue;
    }

    public void initializeTimeStamp(Date timeStampValue) {
	if (timeStamp != null)
	    return;
	this.timeStamp = timeStampValue;
    }

}
