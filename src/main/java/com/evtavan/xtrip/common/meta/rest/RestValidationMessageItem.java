/*
 * Holds one validation message as a base type member plus a map from parameter name to parameter
 * type, filled from parameter children after the base fields.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class RestValidationMessageItem extends BaseTypeMember {

    /**
     * Insertion-ordered, so parameters keep document order; a repeated name replaces the type but
     * keeps its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    RestValidationMessageItem(String ownerId) {
        super(ownerId);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element itemElm : XmlUtil.getElements(elm, "parameter")) {
            parameters.put(XHelper.readString(itemElm, "@name"), XHelper.readString(itemElm, "@type"));
        }
    }
}
