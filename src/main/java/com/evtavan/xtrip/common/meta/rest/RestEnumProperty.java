/*
 * Describes a typed property declared on an enum type. The type comes from an XML attribute unless
 * it is already set.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class RestEnumProperty extends BaseTypeMember{

    /**
     * Set by setType or from the type attribute.
     */
    private String type;
    
    /**
     * Constructor
     * @param ownerId
     */
    @SuppressWarnings("javadoc")
    public RestEnumProperty(String ownerId) {
        super(ownerId);
    }

    /**
     * Returns the type
     * 
     * @returns the type
     */
    @SuppressWarnings("javadoc")
    public String getType() {
        return type;
    }
    
    /**
     * Sets the type
     *
     * @param type The type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    
    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // The attribute is read only while the type is blank, so a value from setType or an
        // earlier read wins over the XML.
        if (TextUtil.isBlank(type))
            type = XHelper.readString(elm, "@type");
    }

}
