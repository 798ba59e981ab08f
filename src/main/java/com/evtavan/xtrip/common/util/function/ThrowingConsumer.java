/*
 * Functional interface whose single method consumes a value and may throw T.
 */
package com.evtavan.xtrip.common.util.function;

@FunctionalInterface
public interface ThrowingConsumer<V, T extends Throwable> {

    void accept(final V arg) throws T;
}
