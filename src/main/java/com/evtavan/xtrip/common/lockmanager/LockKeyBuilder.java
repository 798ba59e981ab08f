/*
 * Builds a lock-name string from a class, a uid and an optional tag, so the same inputs always
 * give the same string. The uid and class are passed in directly or taken from a reference,
 * container or asset. newInstance picks the constructor by runtime type, tag optionally sets the
 * tag, and build formats all three.
 */
package com.evtavan.xtrip.common.lockmanager;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;

import java.util.Objects;

public final class LockKeyBuilder {

    /**
     * Example: uid "42", class a.B and no tag give "CLASS:a.B,UID:42,TAG:integration-bus".
     */
    private static final String LOCK_NAME = "CLASS:%s,UID:%s,TAG:%s";
    private static final String STANDARD_LOCK_TAG = "integration-bus";

    private final String uid;
    private final Class<?> cls;
    private String tag;

    /**
     * Both uid and cls must be non-null, otherwise requireNonNull throws NullPointerException.
     */
    public LockKeyBuilder(String uid, Class<?> cls) throws NullPointerException{
        this.uid = Objects.requireNonNull(uid);
        this.cls = Objects.requireNonNull(cls);
    }

    public LockKeyBuilder(EntityReference<?> reference) throws NullPointerException{
        this(reference.getUid(), reference.getType());
    }

    public LockKeyBuilder(EntityContainer<?> container) throws NullPointerException{
        this(container.getUid(), container.getEntityType());
    }

    /**
     * Uses the asset's runtime class, so a subclass instance gets a different key than its
     * superclass would.
     */
    public LockKeyBuilder(BaseAsset baseAsset) throws NullPointerException{
        this(baseAsset.getUid(), baseAsset.getClass());
    }

    public LockKeyBuilder tag(String tag){
        this.tag = tag;
        return this;
    }

    /**
     * Checks run in order EntityReference, EntityContainer, then BaseAsset, so an object matching
     * several is treated by the first match; null gives NullPointerException and other types
     * IllegalArgumentException.
     */
    public static LockKeyBuilder newInstance(Object obj) throws RuntimeException {
        Objects.requireNonNull(obj);
        if (obj instanceof EntityReference) {
            return new LockKeyBuilder((EntityReference<?>) obj);
        }
        if (obj instanceof EntityContainer) {
            return new LockKeyBuilder((EntityContainer<?>) obj);
        }
        if (obj instanceof BaseAsset) {
            return new LockKeyBuilder((BaseAsset) obj);
        }
        throw new IllegalArgumentException("not suupoted cls=" + obj.getClass().getName());
    }

    public String build(){
        // A null tag is replaced by the standard tag and stored in the field, so later builds keep
        // it.
        if (Objects.isNull(tag)) {
            tag = STANDARD_LOCK_TAG;
        }
        return String.format(LOCK_NAME,
                cls.getName(),
                uid,
                tag
        );
    }
}
