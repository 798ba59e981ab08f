/*
 * Holds a list of lock entries, each recording name, expiry, user, host, operation and thread id,
 * for reporting lock state.
 */
package com.evtavan.xtrip.common.lockmanager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockStats {

    /**
     * One lock entry; every field is final and set only in the constructor.
     */
    public static class Lock {
        private final String name;
        private final Date expire;
        private final String user;
        private final String host;
        private final String operation;
        private final Long threadId;

        public Lock(String name, Date expire, String user, String host, String operation, Long threadId) {
            this.name = name;
            this.expire = expire;
            this.user = user;
            this.host = host;
            this.operation = operation;
            this.threadId = threadId;
        }

        public String getName() {
            return name;
        }

        public Date getExpire() {
            return expire;
        }

        public String getUser() {
            return user;
        }

        public String getHost() {
            return host;
        }

        public String getOperation() {
            return operation;
        }

        public Long getThreadId() {
            return threadId;
        }
    }

    /**
     * Starts empty and getLockList returns this same list, so callers add entries to it and read
     * them back through it.
     */
    private final List<Lock> locks = new ArrayList<>();

    public List<Lock> getLockList() {
        return locks;
    }

}
