/*
 * Holds the trimmed text and optional lang attribute of one XML element, filled by fromXml and
 * then only read through the getters.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Text of an element together with its optional lang attribute.
 */
public class RestStringWithLang {
    private String value;
    private String lang;

    public RestStringWithLang() {
    }

    /**
     * Returns the element text, trimmed.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the language, or null when the element has no lang attribute.
     */
    public String getLang() {
        return lang;
    }

    void fromXml(Element elm) {
        // Both fields are overwritten on every call, so reusing an instance for a second element
        // also replaces or clears its lang.
        value = XmlUtil.getValue(elm);
        lang = XHelper.readString(elm, "@lang");
    }
}
