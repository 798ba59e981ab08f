/*
 * A mutable bean holding the documentation, type name, required marker and deprecation flag of one
 * member of a REST type.
 */
package com.evtavan.xtrip.common.rest;

/**
 * Documentation of one member of a REST type.
 */
public class RestDocTypeItem {
    private String name;
    private String documentation;
    /**
     * The type is held only by name, as a string.
     */
    private String typeName;
    /**
     * Kept as text because the values are multiplicity strings rather than a boolean; null until
     * setRequired is called.
     */
    private String required;
    /**
     * Defaults to false.
     */
    private boolean deprecated;

    public RestDocTypeItem() {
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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns "1" for a required member and "0/1" for an optional one.
     */
    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }
}
