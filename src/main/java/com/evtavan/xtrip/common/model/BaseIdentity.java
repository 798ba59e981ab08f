/*
 * Holds a UID that is created lazily. The no-argument constructor stores a sentinel, and the first
 * getUid call replaces it with a random UUID string. Equality and hashing go through getUid, so
 * they trigger that generation. Serialization also calls getUid first, so the sentinel is not
 * written out.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.UUIDUtil;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public abstract class BaseIdentity implements Identity, Serializable {

    private static final long serialVersionUID = -3287506215881886798L;

    private static final String UID_NOT_INITIALIZED = "not-initialized-b724ed21-5bc4-43a4-a0c0-5f8119a96d6a";

    private String uid;

    public BaseIdentity() {
        uid = UID_NOT_INITIALIZED;
    }

    public BaseIdentity(String uid) {
        setUid(uid);
    }

    @Override
    public String getUid() {
        // Compares the reference with the constant and checks again under the lock, so two racing
        // threads produce a single UUID.
        if (uid == UID_NOT_INITIALIZED) {
            synchronized (this) {
                if (uid == UID_NOT_INITIALIZED) {
                    uid = UUIDUtil.toString(UUID.randomUUID());
                }
            }
        }
        return uid;
    }

    @Override
    public void setUid(String value) {
        uid = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BaseIdentity)) return false;
        // A null UID, set through setUid, makes the instance unequal to everything except itself.
        return getUid() != null && getUid().equals(((BaseIdentity) obj).getUid());
    }

    @Override
    public int hashCode() {
        return getUid() != null ? getUid().hashCode() : 0;
    }

    private void writeObject(ObjectOutputStream aOutputStream)
            throws IOException {
        // Called for its side effect: it fills in the UID before the default field write.
        getUid();
        aOutputStream.defaultWriteObject();
    }

}
