/*
 * Builds an enum type's model from XML: the interface ids it implements, its items keyed by id,
 * its declared properties, and two flags. fromXml merges into the existing state: flags combine by
 * OR, and items and properties are found by id or created with this type's id as owner before they
 * read their element. Properties are read only from inside a single properties wrapper element.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

public class RestEnumType extends BaseRestType {

    /**
     * Ids from the id attribute of interface children, without duplicates and in first-seen order.
     */
    private final Set<String> interfaces = new LinkedHashSet<>();

    /**
     * Item id to item, in first-seen order.
     */
    private final Map<String, RestEnumItem> items = new LinkedHashMap<>();

    /**
     * Property id to property definition, in first-seen order.
     */
    private final Map<String, RestEnumProperty> properties = new LinkedHashMap<>();

    /**
     * Set by setShortName or the shortName attribute. Once true, reading XML keeps it true.
     */
    private boolean shortName;

    /**
     * Set by setPropertyValue or the propertyValue attribute. Once true, reading XML keeps it
     * true.
     */
    private boolean propertyValue;

    /**
     * Returns the items
     * 
     * @returns the items
     */
    @SuppressWarnings("javadoc")
    public Map<String, RestEnumItem> getItems() {
        return items;
    }

    /**
     * Returns the interfaces
     * 
     * @returns the interfaces
     */
    @SuppressWarnings("javadoc")
    public Set<String> getInterfaces() {
        return interfaces;
    }
    
    /**
     * Returns the properties
     * 
     * @returns the properties
     */
    @SuppressWarnings("javadoc")
    public Map<String, RestEnumProperty> getProperties() {
        return properties;
    }
    
    /**
     * Returns the shortName
     * 
     * @returns the shortName
     */
    @SuppressWarnings("javadoc")
    public boolean isShortName() {
        return shortName;
    }

    /**
     * Sets the shortName
     *
     * @param shortName
     *            The shortName to set
     */
    public void setShortName(boolean shortName) {
        this.shortName = shortName;
    }

    /**
     * Returns the propertyValue
     * 
     * @returns the propertyValue
     */
    @SuppressWarnings("javadoc")
    public boolean isPropertyValue() {
        return propertyValue;
    }

    /**
     * Sets the propertyValue
     *
     * @param propertyValue
     *            The propertyValue to set
     */
    public void setPropertyValue(boolean propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // OR-merging means a true value set by the setter, or read earlier, survives an element
        // that says false.
        shortName = shortName || XHelper.readBoolean(elm, "@shortName", false);
        propertyValue = propertyValue || XHelper.readBoolean(elm, "@propertyValue", false);
        // Null entries are filtered out before each interface's id attribute is added to the set.
        Arrays.stream(XmlUtil.getElements(elm,"interface")).filter(Objects::nonNull).forEach(i->interfaces.add(XmlUtil.getValue(i, "@id")));
        // An item id seen again reuses its RestEnumItem, whose values list then grows with the new
        // element's values.
        Arrays.stream(XmlUtil.getElements(elm,"item")).filter(Objects::nonNull).forEach(i->{
            String itemId = XHelper.readString(i, "@id");
            if (!items.containsKey(itemId))
                items.put(itemId, new RestEnumItem(getId()));
            items.get(itemId).fromXml(i,res);
        });
        // Properties are looked up inside the properties child element. When that element is
        // absent, the properties map stays as it was.
        Element properties = XmlUtil.getElement(elm, "properties");
        if (properties != null) {
            Arrays.stream(XmlUtil.getElements(properties,"property")).filter(Objects::nonNull).forEach(p->{
                String propertyId = XHelper.readString(p, "@id");
                // The local variable named properties hides the field here, so this.properties is
                // needed to reach the map.
                if (!this.properties.containsKey(propertyId))
                    this.properties.put(propertyId, new RestEnumProperty(getId()));
                this.properties.get(propertyId).fromXml(p,res);
            });
        }
    }
}
