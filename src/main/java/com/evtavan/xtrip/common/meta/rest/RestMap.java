/*
 * Describes a map member of a REST type: key type, value type, and whether each value is a
 * collection, merged from XML.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class RestMap extends BaseTypeMember {
    /**
     * Set from the key-type attribute while still blank.
     */
    private String keyType;
    /**
     * Set from the value-type attribute while still blank.
     */
    private String valueType;
    /**
     * Read from value-collection on every fromXml call.
     */
    private boolean valueCollection;
    
    /**
     * Constructor
     * @param ownerId
     */
    @SuppressWarnings("javadoc")
    RestMap(String ownerId) {
        super(ownerId);
    }

    /**
     * Returns the keyType
     * 
     * @returns the keyType
     */
    @SuppressWarnings("javadoc")
    public String getKeyType() {
        return keyType;
    }

    /**
     * Returns the valueType
     * 
     * @returns the valueType
     */
    @SuppressWarnings("javadoc")
    public String getValueType() {
        return valueType;
    }
    /**
     * Returns the valueCollection
     * 
     * @returns the valueCollection
     */
    @SuppressWarnings("javadoc")
    public boolean isValueCollection() {
        return valueCollection;
    }

    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // The first non-blank key type is kept, and the same holds for the value type below. A
        // later fromXml call cannot change either one.
        if (TextUtil.isBlank(keyType))
            keyType = XHelper.readString(elm, "@key-type");
        if (TextUtil.isBlank(valueType))
            valueType = XHelper.readString(elm, "@value-type");
        // This flag is overwritten on every call and falls back to false when the attribute is
        // missing, so a later element without the attribute resets it to false.
        valueCollection = XHelper.readBoolean(elm, "@value-collection", false);
    }
}
