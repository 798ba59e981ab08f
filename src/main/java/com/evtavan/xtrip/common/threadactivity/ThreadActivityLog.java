/*
 * Writes per-thread activity lines through one SLF4J logger, and each line starts with the current
 * thread id in square brackets. Request begin and end markers are written at debug level, while
 * plain messages and stack reports are written at info level. The stack report joins up to three
 * sources in order: the current thread's frames, then the frames held by the local message context
 * if there is one, then a per-thread client stack trace string kept by the service invocation
 * logging helper.
 */
package com.evtavan.xtrip.common.threadactivity;

import com.evtavan.xtrip.common.ibus.LocalMessageContext;
import com.evtavan.xtrip.common.rpc.logging.ServiceInvocationLoggingHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadActivityLog {

    private static final Logger logger = LoggerFactory.getLogger(ThreadActivityLog.class);

    /**
     * Follows the debug level only, so the info-level reports in this class can still be written
     * when this returns false.
     */
    public static boolean isEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Default 30000, held in a static field, so one setting applies to every caller in the JVM.
     */
    private static long minDuration = 30000;

    public static void setMinDuration(long value) {
        minDuration = value;
    }

    public static long getMinDuration() {
        return minDuration;
    }

    public static void beginRequest(String type, String name) {
        // The level check skips building the concatenated string when debug output is off.
        if (logger.isDebugEnabled())
            logger.debug("[" + Thread.currentThread().getId() + "] beginRequest " + type + " "
                    + name);
    }

    public static void endRequest(String type, String name) {
        if (logger.isDebugEnabled())
            logger.debug("[" + Thread.currentThread().getId() + "] endRequest " + type + " "
                    + name);
    }

    public static void reportMessage(String message) {
        if (logger.isInfoEnabled())
            logger.info("[" + Thread.currentThread().getId() + "] " + message);
    }

    public static void reportStackTrace(String message) {
        if (logger.isInfoEnabled()) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(Thread.currentThread().getId());
            sb.append("] ");
            sb.append(message);
            //skip java.lang.Thread.getStackTrace and this method
            for (int i = 2; i < stackTrace.length; i++) {
                sb.append("\n\tat ").append(stackTrace[i].toString());
            }
            // This section is appended only when a local message context is present, and its
            // frames are written in full with none skipped.
            LocalMessageContext.Source ibus = LocalMessageContext.getLocalMessageContext();
            if (ibus != null) {
                StackTraceElement[] ibusStackTrace = ibus.getStackTrace();
                sb.append("\nbus:");
                for (int i = 0; i < ibusStackTrace.length; i++) {
                    sb.append("\n\tat ").append(ibusStackTrace[i].toString());
                }
            }
            // A null result from the helper means no client section is written.
            String clientStacktrace = ServiceInvocationLoggingHelper.getThreadLocalClientStacktrace();
            if (clientStacktrace != null) {
                sb.append("\nclient:\n").append(clientStacktrace);
            }
            logger.info(sb.toString());
        }
    }

}
