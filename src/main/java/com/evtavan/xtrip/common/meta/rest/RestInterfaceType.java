/*
 * Builds an interface type's model from XML: properties and collections keyed by member id, and
 * the ids of the interfaces it extends. Each fromXml call merges into the existing state. A member
 * id seen again reuses its object, which then reads the new element, and new members get this
 * type's id as owner. Documentation and code fragment come from BaseRestType before the members
 * are read.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Element;

public class RestInterfaceType extends BaseRestType {
    /**
     * A LinkedHashSet behind the Collection type, so ids stay unique and in first-seen order.
     */
    private final Collection<String> iterfaces = new LinkedHashSet<>();
    
    private final Map<String,RestProperty> properties = new LinkedHashMap<>();
    
    private final Map<String,RestCollection> collections = new LinkedHashMap<>();
    
    /**
     * Returns the properties
     * 
     * @returns the properties
     */
    @SuppressWarnings("javadoc")
    public Map<String, RestProperty> getProperties() {
        return properties;
    }

    /**
     * Returns the collections
     * 
     * @returns the collections
     */
    @SuppressWarnings("javadoc")
    public Map<String, RestCollection> getCollections() {
        return collections;
    }

    /**
     * Returns the iterfaces
     * 
     * @returns the iterfaces
     */
    @SuppressWarnings("javadoc")
    public Collection<String> getInterfaces() {
        return iterfaces;
    }

    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // A property found by id, or newly created, reads the element. Its resource key becomes
        // "interfaceId.propertyId".
        for (Element propElm:XmlUtil.getElements(elm, "property")) {
            String propId = XHelper.readString(propElm, "@id");
            RestProperty prop = properties.get(propId);
            if (prop == null) {
                prop = new RestProperty(getId());
                properties.put(propId, prop);
            }
            prop.fromXml(propElm, res);
        }
        // Same find-or-create merge for collections. A repeated id keeps that collection's first
        // non-blank element type.
        for (Element collElm:XmlUtil.getElements(elm, "collection")) {
            String collId = XHelper.readString(collElm, "@id");
            RestCollection coll = collections.get(collId);
            if (coll == null) {
                coll = new RestCollection(getId());
                collections.put(collId, coll);
            }
            coll.fromXml(collElm, res);
        }
        
        // Each interface id is added once, in first-seen order.
        for (Element collElm:XmlUtil.getElements(elm, "interface")) {
            String interfaceId = XHelper.readString(collElm, "@id");
            if (!iterfaces.contains(interfaceId))
                iterfaces.add(interfaceId);
        }
    }
}
