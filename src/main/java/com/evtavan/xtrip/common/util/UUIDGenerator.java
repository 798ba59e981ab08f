/*
 * Deprecated entry point for random UUIDs: both overloads simply return UUID.randomUUID(), and the
 * boolean flag changes nothing. The private constructor keeps the class from being instantiated.
 */
package com.evtavan.xtrip.common.util;

import java.util.UUID;

/**
 * Users should replace use of {@link UUIDGenerator#generate()} with {@link UUID#randomUUID()}.
 */
@Deprecated
public final class UUIDGenerator {

    /**
     *
     * @return new UUID
     */
    public static UUID generate() {
        return UUID.randomUUID();
    }

    /**
     *
     * @param secure
     *        ignored parameter
     * @return new UUID
     */
    public static UUID generate(boolean secure) {
        return UUID.randomUUID();
    }

    private UUIDGenerator() {
    }

}
