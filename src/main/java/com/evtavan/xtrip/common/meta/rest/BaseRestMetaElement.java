/*
 * Reads repeated name/value attribute elements from XML into an ordered multimap, after the base
 * meta element's own XML reading, and returns that map read-only.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class BaseRestMetaElement extends BaseMetaElement {
    private final Map<String,List<String>> attributes = new LinkedHashMap<>();
    
    /**
     * Returns the attrubutes
     * 
     * @returns the attrubutes
     */
    @SuppressWarnings("javadoc")
    public Map<String,List<String>> getAttrubutes() {
        // The wrapper blocks changes to the map's keys, but the value lists are the live internal
        // lists, so callers can still change their contents.
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element paramElm:XmlUtil.getElements(elm, "attribute")) {
            String name = XHelper.readString(paramElm, "@name");
            String value = XHelper.readString(paramElm, "@value");
            // Attribute elements with the same name collect into one list in document order, so
            // two name="x" entries with values a and b give x -> [a, b]. Keys keep first-seen
            // order because the map is a LinkedHashMap.
            if (!attributes.containsKey(name))
                attributes.put(name, new ArrayList<>());
            attributes.get(name).add(value);
        }
    }
}
