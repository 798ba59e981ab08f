/*
 * Contract for a handler that names the type it serves and computes the group strings for one
 * object of that type.
 */
package com.evtavan.xtrip.common.model.cache.common;

import java.util.Collection;

public interface GroupsHandler<T> {

    Class<T> getType();

    Collection<String> getGroups(T obj);
}
