/*
 * Serializable unit of work whose run may throw E.
 */
package com.evtavan.xtrip.common.async;

import java.io.Serializable;

/**
 * Асинхронная команда
 */
public interface AsyncCommand<E extends Exception> extends Serializable {

    void run() throws E;
}
