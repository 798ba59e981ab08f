/*
 * Hands out a NamedLock for a name, optionally with a timeout value.
 */
package com.evtavan.xtrip.common.lockmanager;

public interface LockManager {
    NamedLock getLock(Object name);
    NamedLock getLock(Object name, long timeout);
}
