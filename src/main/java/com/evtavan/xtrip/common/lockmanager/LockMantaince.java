/*
 * Reports current lock statistics and removes locks that have expired.
 */
package com.evtavan.xtrip.common.lockmanager;

public interface LockMantaince {

    LockStats getStats();

    void cleanExpiredLocks();

}
