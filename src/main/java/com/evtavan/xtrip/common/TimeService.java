/*
 * Supplies the current time as a Date, with millisecond and system-zone ZonedDateTime views
 * derived from it. get returns the published implementation, cached in Holder outside test mode
 * and looked up on every call in tests.
 */
package com.evtavan.xtrip.common;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

public interface TimeService {

    class Holder {

        public static final TimeService INSTANCE = Environment.getPublished(TimeService.class);
    }

    static TimeService get() {
        if (!Environment.isTest()) {
            return TimeService.Holder.INSTANCE;
        }
        return Environment.getPublished(TimeService.class);
    }

    Date currentDate();

    default long currentTimeMillis() {
        return currentDate().getTime();
    }

    default ZonedDateTime getCurrentZonedDateTime(){
        return ZonedDateTime.ofInstant(currentDate().toInstant(), ZoneId.systemDefault());
    }
}
