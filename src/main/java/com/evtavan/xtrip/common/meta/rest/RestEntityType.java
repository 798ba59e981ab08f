/*
 * Builds an entity type's model from XML: flags, a parent type id, implemented interface ids, and
 * maps of properties, collections and maps keyed by member id. fromXml can run more than once on
 * the same instance and merges each element into what is already there: flags combine by OR, the
 * parent id is set once, and members are found by id or created. Each member is created with this
 * type's id as its owner, which becomes the prefix of its resource key, and it then reads its own
 * element.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

@SuppressWarnings("javadoc")
public class RestEntityType extends BaseRestType{
    
    private boolean isAbstract;
    
    private String extendsId;

    private boolean validatable;

    private boolean withMessages;
    
    private final Set<String> interfaces = new LinkedHashSet<>();

    private final Set<String> descendants = new LinkedHashSet<>();
    
    private final Map<String,RestProperty> properties = new LinkedHashMap<>();

    private final Map<String,RestCollection> collections = new LinkedHashMap<>();

    private final Map<String,RestMap> maps = new LinkedHashMap<>();
    
    /**
     * Package-private, so instances come only from code in this package.
     */
    RestEntityType() {}

    public boolean isAbstract() {
        return isAbstract;
    }

    public String getExtendsId() {
        return extendsId;
    }

    public boolean isValidatable() {
        return validatable;
    }

    public boolean isWithMessages() {
        return withMessages;
    }

    public Set<String> getInterfaces() {
        return interfaces;
    }

    public Set<String> getDescendants() {
        return descendants;
    }

    /**
     * Returns the properties
     * @returns the properties
     */
    public Map<String, RestProperty> getProperties() {
        return properties;
    }

    public Map<String, RestCollection> getCollections() {
        return collections;
    }

    /**
     * Returns the maps
     * 
     * @returns the maps
     */
    public Map<String, RestMap> getMaps() {
        return maps;
    }
    
    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // Flags combine by OR across calls. Once any element sets a flag to true, later elements
        // cannot turn it off.
        isAbstract = isAbstract || XHelper.readBoolean(elm, "@abstract", false);
        // The first extends value read is kept. A null result leaves the field open for a later
        // call.
        if (extendsId == null)
            extendsId = XHelper.readString(elm, "@extends");
        validatable = validatable || XHelper.readBoolean(elm, "@validatable", false);
        withMessages = withMessages ||XHelper.readBoolean(elm, "@with-messages", false);
        // Interface ids go into a LinkedHashSet, so duplicates collapse and first-seen order is
        // kept.
        for (Element itfElm:XmlUtil.getElements(elm, "interface"))
            interfaces.add(XmlUtil.getValue(itfElm, "@id"));
        // A property id seen again, in this element or in a later call, reuses the existing
        // RestProperty, which then reads the new element on top of its current state. This call
        // comes after super.fromXml, so getId() is read after the inherited reading has run.
        for (Element propElm:XmlUtil.getElements(elm, "property")) {
            String propId = XHelper.readString(propElm, "@id");
            RestProperty prop = properties.get(propId);
            if (prop == null) {
                prop = new RestProperty(getId());
                properties.put(propId, prop);
            }
            prop.fromXml(propElm, res);
        }
        // Same find-or-create merge as for properties, using RestCollection, whose element type
        // keeps its first non-blank value.
        for (Element collElm:XmlUtil.getElements(elm, "collection")) {
            String collId = XHelper.readString(collElm, "@id");
            RestCollection coll = collections.get(collId);
            if (coll == null) {
                coll = new RestCollection(getId());
                collections.put(collId, coll);
            }
            coll.fromXml(collElm, res);
        }
        // Same merge for maps. A repeated map id is read again by the existing RestMap.
        for (Element mapElm:XmlUtil.getElements(elm, "map")) {
            String collId = XHelper.readString(mapElm, "@id");
            RestMap map = maps.get(collId);
            if (map == null) {
                map = new RestMap(getId());
                maps.put(collId, map);
            }
            map.fromXml(mapElm, res);
        }
    }

}
