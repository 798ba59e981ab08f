/*
 * A collection member of an index, filled from one or more XML elements. Each fromXml call first
 * reads the base data, then fills type and element type only while they are still blank. So the
 * first element that supplies a value keeps it, and later elements can only fill gaps.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Collection member of an index; its resource key is "<owner>.<id>". Type and element type keep
 * their first non-blank value.
 */
public class IndexCollection extends BaseMetaElement {
    /**
     * Id of the owning index, set at construction; it prefixes the resource key as "<owner>.<id>".
     */
    private final String owner;
    private String type;
    private String elementType;

    IndexCollection(String ownerId) {
        owner = ownerId;
    }

    /**
     * Collection class name, java.util.List or java.util.Set.
     */
    public String getType() {
        return type;
    }

    public String getElementType() {
        return elementType;
    }

    @Override
    protected String getResourceKey() {
        return owner + '.' + getId();
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // A blank or missing attribute leaves the field blank, so a later merged element can still
        // supply it.
        if (TextUtil.isBlank(type)) {
            type = XHelper.readString(elm, "@type");
        }
        if (TextUtil.isBlank(elementType)) {
            elementType = XHelper.readString(elm, "@element-type");
        }
    }
}
