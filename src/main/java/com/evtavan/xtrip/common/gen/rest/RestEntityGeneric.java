/*
 * Numbers the distinct generic declarations of a REST entity type's properties and collections as
 * T1, T2 and so on, and maps each generic member id to its variable name.
 */
package com.evtavan.xtrip.common.gen.rest;

import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class RestEntityGeneric {

    private final String id;

    private final Map<String, String> properties = new LinkedHashMap<>();

    private final Map<String, String> collections = new LinkedHashMap<>();

    private final Map<String, String> generics = new LinkedHashMap<>();

    /**
     * Properties are scanned before collections, and names follow first appearance. Whitespace is
     * normalized first, so "A  extends B" and "A extends B" share one name. Members with a blank
     * generic are skipped.
     */
    public RestEntityGeneric(RestEntityType type) {
        Objects.requireNonNull(type);
        this.id = type.getId();
        for (RestProperty property : type.getProperties().values()) {
            if (TextUtil.isBlank(property.getGeneric())) {
                continue;
            }
            String g = StringUtils.normalizeSpace(property.getGeneric());
            if (!generics.containsKey(g)) {
                // The map size before insertion gives the next number: with two entries stored,
                // the new one becomes T3.
                generics.put(g, "T".concat(String.valueOf(generics.size() + 1)));
            }
            properties.put(property.getId(), generics.get(g));
        }
        for (RestCollection collection : type.getCollections().values()) {
            if (TextUtil.isBlank(collection.getGeneric())) {
                continue;
            }
            String g = StringUtils.normalizeSpace(collection.getGeneric());
            if (!generics.containsKey(g)) {
                generics.put(g, "T".concat(String.valueOf(generics.size() + 1)));
            }
            collections.put(collection.getId(), generics.get(g));
        }
    }

    public String getId() {
        return id;
    }

    /**
     * The getters return the live maps, so callers see, and can change, this object's state.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public Map<String, String> getGenerics() {
        return generics;
    }

    public Map<String, String> getCollections() {
        return collections;
    }
}
