/*
 * Kinds of cached content: entities, assets and dictionaries.
 */
package com.evtavan.xtrip.common.model.cache.common;

public enum ContentType {
    ENTITY, ASSET, DICTIONARY
}
