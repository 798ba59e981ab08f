/*
 * Functional interface mapping an X to a Y while allowed to throw T.
 */
package com.evtavan.xtrip.common.util.function;

@FunctionalInterface
public interface ThrowingFunction<X, Y, T extends Throwable> {

    Y apply(final X arg) throws T;
}
