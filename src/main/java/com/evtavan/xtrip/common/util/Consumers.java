/*
 * Supplies Consumer helpers: a no-op consumer, and adapters that let lambdas throwing checked
 * exceptions be used where a Consumer or BiConsumer is required.
 */
package com.evtavan.xtrip.common.util;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Provides helper factory methods for {@link Consumer} type.
 */
public class Consumers {

    private Consumers() {
        // Throwing here blocks instantiation even through reflection, since the class only holds
        // static helpers.
        throw new RuntimeException("don't do this");
    }


    /**
     * No-op consumer, which accept but do nothing with the passed value.
     *
     * @return no-op consumer
     */
    public static <T> Consumer<? super T> nothing() {
        return t -> {
        };
    }


    public static <T> Consumer<T> toUnchecked(CheckedConsumer<T> checkedConsumer) {
        return t -> {
            try {
                checkedConsumer.accept(t);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }


    /**
     * Applies the same wrapping as the single-argument form, for two-argument consumers.
     */
    public static <T,U> BiConsumer<T,U> toUnchecked(CheckedBiConsumer<T, U> checkedBiConsumer) {
        return (t, u) -> {
            try {
                checkedBiConsumer.accept(t, u);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }


    @FunctionalInterface
    public interface CheckedConsumer<T> {

        void accept(T t) throws Exception;
    }


    @FunctionalInterface
    public interface CheckedBiConsumer<T,U> {

        void accept(T t, U u) throws Exception;
    }
}
