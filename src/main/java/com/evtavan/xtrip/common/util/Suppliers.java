/*
 * Non-instantiable holder for static helpers that work with Supplier; the private constructor
 * throws if it is ever invoked.
 */
package com.evtavan.xtrip.common.util;

import java.util.function.Supplier;

public final class Suppliers {

    private Suppliers() {
        throw new RuntimeException("don't create");
    }

    public static <T> void toUnchecked(Supplier<T> supplier) {
    }
}
