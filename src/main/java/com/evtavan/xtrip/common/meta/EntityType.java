/*
 * Entity type metadata: class-level settings plus root, caching, visibility and validation flags,
 * renamer class names, and the interfaces, properties and collections read through readMembers.
 * Each fromXml call merges one more XML element into the same object, so most flags only turn on
 * and members with a known id are updated in place.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class EntityType extends BaseClassType {
    private boolean root;
    private final Set<String> interfaces = new LinkedHashSet<>();
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final Map<String, EntityCollection> collections = new LinkedHashMap<>();
    private final Set<String> entityRenamers = new HashSet<>();
    private boolean cached;
    private boolean cachedReference;
    private boolean validatable;
    /**
     * Starts true, unlike the other flags, because fromXml combines it with AND.
     */
    private boolean nestedActualize = true;
    private boolean hidden;

    EntityType() {
    }

    public boolean isRoot() {
        return root;
    }

    public List<String> getInterfaces() {
        // Copy of the interface ids in first-seen order; later merges do not change a list already
        // returned.
        return Collections.unmodifiableList(new ArrayList<>(interfaces));
    }

    public Map<String, Property> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public Map<String, EntityCollection> getCollections() {
        return Collections.unmodifiableMap(collections);
    }

    public Set<String> getEntityRenamers() {
        return entityRenamers;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isCachedReference() {
        return cachedReference;
    }

    public boolean isValidatable() {
        return validatable;
    }

    public boolean isNestedActualize() {
        return nestedActualize;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // super.fromXml must run first so getId() is set before it is passed as owner to new
        // properties and collections.
        super.fromXml(elm, res);
        root = root || XHelper.readBoolean(elm, "@root", false);
        cached = cached || XHelper.readBoolean(elm, "@cached", false);
        cachedReference = cachedReference || XHelper.readBoolean(elm, "@cachedReference", false);
        // AND mirrors the OR used for other flags: a missing attribute reads as true, so a single
        // explicit false on any merged element turns it off for good.
        nestedActualize = nestedActualize && XHelper.readBoolean(elm, "@nestedActualize", true);
        hidden = hidden || XHelper.readBoolean(elm, "@hidden", false);
        readMembers(elm, res, getId(), interfaces, properties, collections);
        for (Element collElm : XmlUtil.getElements(elm, "entity-renamer")) {
            entityRenamers.add(XHelper.readString(collElm, "@className"));
        }
        validatable = validatable || XHelper.readBoolean(elm , "@validatable" , false);
    }

    /**
     * Reads the interface, property and collection children; shared with InterfaceType. Duplicate
     * interface ids are dropped and first-seen order is kept. Properties and collections with the
     * same id are merged into one object owned by ownerId.
     */
    static void readMembers(Element elm, Resources res, String ownerId, Set<String> interfaces,
            Map<String, Property> properties, Map<String, EntityCollection> collections) {
        for (Element itfElm : XmlUtil.getElements(elm, "interface")) {
            interfaces.add(XmlUtil.getValue(itfElm, "@id"));
        }
        // When the id is new, a Property is created with ownerId so its resource key is built from
        // the owner; otherwise the existing one reads the extra element and merges it.
        for (Element propElm : XmlUtil.getElements(elm, "property")) {
            String propId = XHelper.readString(propElm, "@id");
            Property prop = properties.get(propId);
            if (prop == null) {
                prop = new Property(ownerId);
                properties.put(propId, prop);
            }
            prop.fromXml(propElm, res);
        }
        // Collections follow the same create-or-merge rule, so an id seen before keeps its
        // original entry in the map.
        for (Element collElm : XmlUtil.getElements(elm, "collection")) {
            String collId = XHelper.readString(collElm, "@id");
            EntityCollection coll = collections.get(collId);
            if (coll == null) {
                coll = new EntityCollection(ownerId);
                collections.put(collId, coll);
            }
            coll.fromXml(collElm, res);
        }
    }
}
