/*
 * Index over an entity type, filled from one or more XML elements. Each fromXml call reads the
 * base data, then the entity id if none is stored yet, then interfaces, properties and
 * collections. A property or collection id seen again reuses its existing object, and that object
 * merges the element itself. New members get this index's id as their owner. All maps and sets
 * keep first-insertion order.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Index of an entity type, merged from one or more elements. Properties and collections with the
 * same id share one object.
 */
public class IndexType extends BaseType {
    /**
     * Filled by the first element with a non-blank entity-id attribute; later values are ignored.
     */
    private String entityId;
    private final Set<String> interfaces = new LinkedHashSet<>();
    private final Map<String, IndexProperty> properties = new LinkedHashMap<>();
    private final Map<String, IndexCollection> collections = new LinkedHashMap<>();

    IndexType() {
    }

    /**
     * Id of the indexed entity type.
     */
    public String getEntityId() {
        return entityId;
    }

    public List<String> getInterfaces() {
        // A snapshot copy; the map getters below return live read-only views instead.
        return Collections.unmodifiableList(new ArrayList<>(interfaces));
    }

    public Map<String, IndexProperty> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public Map<String, IndexCollection> getCollections() {
        return Collections.unmodifiableMap(collections);
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // Runs first so that getId() is known as owner of new properties and collections.
        super.fromXml(elm, res);
        // The first element that names the entity wins.
        if (TextUtil.isBlank(entityId)) {
            entityId = XHelper.readString(elm, "@entity-id");
        }
        for (Element itfElm : XmlUtil.getElements(elm, "interface")) {
            // An interface named again keeps its first position.
            interfaces.add(XmlUtil.getValue(itfElm, "@id"));
        }
        for (Element propElm : XmlUtil.getElements(elm, "property")) {
            String propId = XHelper.readString(propElm, "@id");
            // Reusing the existing object lets its cached flag and first-set values survive later
            // elements.
            IndexProperty prop = properties.get(propId);
            if (prop == null) {
                // getId() is this index's id, which makes the member's owner "<index id>".
                prop = new IndexProperty(getId());
                properties.put(propId, prop);
            }
            prop.fromXml(propElm, res);
        }
        for (Element collElm : XmlUtil.getElements(elm, "collection")) {
            String collId = XHelper.readString(collElm, "@id");
            IndexCollection coll = collections.get(collId);
            if (coll == null) {
                // Each collection keeps the first non-blank type and element type across the
                // elements merged into it.
                coll = new IndexCollection(getId());
                collections.put(collId, coll);
            }
            coll.fromXml(collElm, res);
        }
    }
}
