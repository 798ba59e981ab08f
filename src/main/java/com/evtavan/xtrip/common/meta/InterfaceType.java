/*
 * Interface definition merged from one or more XML elements. Each fromXml call reads the base
 * data, then hands its own interface set and member maps to EntityType.readMembers. So interfaces
 * are read the same way as entities, and the results build up across calls. The getters give a
 * snapshot of the interface names and read-only views of the member maps.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Interface definition merged from one or more elements; interface children name the interfaces
 * it extends. Properties and collections with the same id share one object.
 */
public class InterfaceType extends BaseType {
    /**
     * Names of extended interfaces, without duplicates and in first-seen order.
     */
    private final Set<String> interfaces = new LinkedHashSet<>();
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final Map<String, EntityCollection> collections = new LinkedHashMap<>();

    InterfaceType() {
    }

    public List<String> getInterfaces() {
        return Collections.unmodifiableList(new ArrayList<>(interfaces));
    }

    public Map<String, Property> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public Map<String, EntityCollection> getCollections() {
        return Collections.unmodifiableMap(collections);
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // super.fromXml must run first, because getId() is passed as the owner of any members
        // readMembers creates.
        EntityType.readMembers(elm, res, getId(), interfaces, properties, collections);
    }
}
