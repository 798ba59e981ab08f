package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;

import java.util.Collection;
import java.util.Date;

/**
 * Implementations should return a null timestamp when the changes cannot be listed, so the cache
 * is reset.
 */
public interface CacheDataModificationProvider<A extends XSerializable & XSSerializable & Identity> {

    /**
     * Returns modifications made after the given date for the given classes.
     */
    CacheDataModification<A> getModifications(Date date, Collection<String> classes) throws Exception;

}
