/*
 * A mutable bean describing one REST type for documentation. Its scalar properties are set through
 * setters, while the three lists are final and filled through their getters.
 */
package com.evtavan.xtrip.common.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Documentation of one REST type: its members, direct subtypes, interfaces and documented
 * supertype.
 */
public class RestDocType {
    private String id;
    private String name;
    private String documentation;
    /**
     * Kept as a plain string; nothing here links it to a RestDocType object.
     */
    private String supertype;
    /**
     * Defaults to false, like deprecated, until a setter changes it.
     */
    private boolean isEnum;
    private boolean deprecated;
    /**
     * Never null. The lists have no setters, so callers add to the lists that the getters return.
     */
    private final List<RestDocTypeItem> items = new ArrayList<>();
    private final List<String> allKnownSubtypes = new ArrayList<>();
    private final List<String> interfaces = new ArrayList<>();

    public RestDocType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    public String getSupertype() {
        return supertype;
    }

    public void setSupertype(String supertype) {
        this.supertype = supertype;
    }

    public boolean isEnum() {
        return isEnum;
    }

    /**
     * Named setEnum to pair with isEnum as the bean property enum, since enum cannot be used as a
     * field name.
     */
    public void setEnum(boolean isEnum) {
        this.isEnum = isEnum;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    /**
     * Returns the live list of members.
     */
    public List<RestDocTypeItem> getItems() {
        return items;
    }

    /**
     * Returns the live list of ids of direct subtypes.
     */
    public List<String> getAllKnownSubtypes() {
        return allKnownSubtypes;
    }

    /**
     * Returns the live list of interface ids.
     */
    public List<String> getInterfaces() {
        return interfaces;
    }
}
