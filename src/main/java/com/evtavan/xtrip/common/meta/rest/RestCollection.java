/*
 * Describes a collection member of a REST type: its element type, a typed flag and an optional
 * generic parameter, merged from XML.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class RestCollection extends BaseTypeMember {
     
    /**
     * Taken from the element-type attribute; set only while still blank.
     */
    private String elementType;

    /**
     * Read from the typed attribute on every fromXml call.
     */
    private boolean typed;

    private String generic;
    
    /**
     * Constructor
     * @param ownerId
     */
    public RestCollection(String ownerId) {
        super(ownerId);
    }

    /**
     * Returns the elementType
     * 
     * @returns the elementType
     */
    @SuppressWarnings("javadoc")
    public String getElementType() {
        return elementType;
    }
    
    /**
     * Returns the typed
     * 
     * @returns the typed
     */
    @SuppressWarnings("javadoc")
    public boolean isTyped() {
        return typed;
    }
    
    /**
     * Returns the generic
     * 
     * @returns the generic
     */
    @SuppressWarnings("javadoc")
    public String getGeneric() {
        return generic;
    }
    
    /**
     * Sets the generic
     *
     * @param generic The generic to set
     */
    public void setGeneric(String generic) {
        this.generic = generic;
    }

    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // The first non-blank element type is kept, so later fromXml calls on the same member do
        // not change it.
        if (TextUtil.isBlank(elementType))
            elementType = XHelper.readString(elm, "@element-type");
        // Unlike elementType this is overwritten on each call, and it falls back to false when the
        // attribute is missing, so a later element without the attribute resets it.
        typed = XHelper.readBoolean(elm, "@typed", false);
        Element genericElm = XmlUtil.getElement(elm, "generic");
        // The generic text comes from a child element, not an attribute. A blank value keeps
        // whatever was there before, whether from an earlier read or from setGeneric.
        if (genericElm != null) {
            String value = XmlUtil.getValue(genericElm);
            if (!TextUtil.isBlank(value))
                generic = value;
        }
    }
    
}
