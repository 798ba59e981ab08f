/*
 * Extends the standard Lock with a name, a held-state check, and acquisition methods that take an
 * operation label; close throws no checked exception, so the lock works in try-with-resources.
 */
package com.evtavan.xtrip.common.lockmanager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public interface NamedLock extends Lock, AutoCloseable {

    boolean isLocked();

    void lockInterruptibly(String operation) throws InterruptedException;

    boolean tryLock(String operation);

    boolean tryLock(String operation, long time, TimeUnit unit) throws InterruptedException;

    void trylockOrThrow(String operation) throws OperationInProgressException;

    Object getName();

    @Override
    void close();
    
}
