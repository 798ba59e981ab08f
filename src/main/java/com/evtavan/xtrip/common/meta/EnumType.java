/*
 * Enum definition merged from XML elements. Each fromXml call reads the base data first, which
 * sets the id, and then adds interfaces, items and renamer class names to sets and maps kept
 * across calls. An item id seen again reuses the existing EnumItem, and that item merges the new
 * element on top of what it already has. Items keep their first insertion order; the interface and
 * item getters give read-only access, while the renamer set is returned as is.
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

/**
 * Enum definition merged from one or more elements. Items with the same id share one object and
 * keep the order in which they were first declared.
 */
public class EnumType extends BaseType {
    /**
     * Insertion order is kept and repeated names are dropped, so an interface named by two
     * elements appears once, in its first position.
     */
    private final Set<String> interfaces = new LinkedHashSet<>();
    private final Map<String, EnumItem> items = new LinkedHashMap<>();
    private final Set<String> enumItemRenamers = new HashSet<>();

    EnumType() {
    }

    public Map<String, EnumItem> getItems() {
        // A read-only view, so items merged later also show up in it.
        return Collections.unmodifiableMap(items);
    }

    public List<String> getInterfaces() {
        // Copies into a new list, so the result does not change when later elements are merged.
        return Collections.unmodifiableList(new ArrayList<>(interfaces));
    }

    /**
     * Returns the live set of renamer class names collected from enum-item-renamer elements.
     */
    public Set<String> getEnumItemRenamers() {
        return enumItemRenamers;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element itfElm : XmlUtil.getElements(elm, "interface")) {
            interfaces.add(XmlUtil.getValue(itfElm, "@id"));
        }
        for (Element itemElm : XmlUtil.getElements(elm, "item")) {
            String itemId = XHelper.readString(itemElm, "@id");
            EnumItem item = items.get(itemId);
            if (item == null) {
                // getId() is already set by super.fromXml, so the new item's resource key becomes
                // "<enum id>.<item id>".
                item = new EnumItem(getId());
                items.put(itemId, item);
            }
            // Runs for both new and existing items; an existing item keeps its first non-blank
            // code fragment.
            item.fromXml(itemElm, res);
        }
        for (Element renamerElm : XmlUtil.getElements(elm, "enum-item-renamer")) {
            // A repeated class name is stored once; the order is not kept.
            enumItemRenamers.add(XHelper.readString(renamerElm, "@className"));
        }
    }
}
