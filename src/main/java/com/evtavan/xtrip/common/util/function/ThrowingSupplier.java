/*
 * Functional interface producing a V while allowed to throw T.
 */
package com.evtavan.xtrip.common.util.function;

@FunctionalInterface
public interface ThrowingSupplier<V, T extends Throwable> {

    V get() throws T;
}
