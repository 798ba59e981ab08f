/*
 * Keeps one client stack trace per thread, so each thread reads only the value it set itself.
 * After the clear method runs, later reads on that thread return null.
 */
package com.evtavan.xtrip.common.rpc.logging;

public class ServiceInvocationLoggingHelper {
    private static final ThreadLocal<String> clientStacktraceTL = new ThreadLocal<>();

    public static String getThreadLocalClientStacktrace() {
        return clientStacktraceTL.get();
    }

    public static void setThreadLocalClientStacktrace(String value) {
        clientStacktraceTL.set(value);
    }

    public static void clearThreadLocalClientStacktrace() {
        clientStacktraceTL.remove();
    }



}
