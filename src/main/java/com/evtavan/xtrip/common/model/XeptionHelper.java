/*
 * Helpers for Xeption: telling which audience it addresses, finding one inside wrapping
 * throwables, adapting lambdas that throw checked exceptions to Function, and null checks that
 * throw one.
 */
package com.evtavan.xtrip.common.model;

import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

public final class XeptionHelper {

    /**
     * True only when an end-user message exists and its string form holds a non-whitespace
     * character; a message whose toString is blank counts as absent.
     */
    public static boolean isForUser(Xeption value) {
        return value.getEndUserMessage() != null && StringUtils.isNotBlank(value.getEndUserMessage().toString());
    }

    public static boolean isForAdmin(Xeption value) {
        return value.getAdminMessage() != null && StringUtils.isNotBlank(value.getAdminMessage().toString());
    }

    /**
     * Unlike the two checks above, this reads the plain Throwable message, so null and
     * whitespace-only messages both give false.
     */
    public static boolean isForDeveloper(Xeption value) {
        return StringUtils.isNotBlank(value.getMessage());
    }

    /**
     * Depth-first search that returns null when nothing matches. A MulticallException is searched
     * through its sub-route exceptions in the map's value order, and the first hit wins; its own
     * cause is not followed. Any other throwable is followed down its cause chain. t must not be
     * null.
     */
    public static Xeption findXeption(Throwable t) {
        Xeption result;
        if (t instanceof Xeption) {
            result = (Xeption) t;
        } else if (t instanceof MulticallException) {
            result = null;
            for (Throwable tt : ((MulticallException) t).getSubrouteExceptions().values()) {
                result = findXeption(tt);
                if (result != null) {
                    break;
                }
            }
        } else if (t.getCause() != null) {
            result = findXeption(t.getCause());
        } else {
            result = null;
        }
        return result;
    }

    @FunctionalInterface
    public interface Rethrower<A, B> {
        B apply(A a) throws Exception;

        /**
         * Any Throwable, Errors included, is wrapped in a RuntimeException, so callers see the
         * original only as the cause.
         */
        static <A, B> Function<A, B> propagate(Rethrower<A, B> rethrower) {
            return a -> {
                try {
                    return rethrower.apply(a);
                } catch (Throwable io) {
                    throw new RuntimeException(io);
                }
            };
        }
    }

    public static <T> T requireNonNullForDeveloper(T obj, String message, Object... parameters) {
        if (null == obj)
            throw Xeption.forDeveloper(message, parameters);
        return obj;
    }

    public static <T> T requireNonNullForEndUser(T obj, String message, Object... parameters) {
        if (null == obj)
            throw Xeption.forEndUser(message, parameters);
        return obj;
    }
}
