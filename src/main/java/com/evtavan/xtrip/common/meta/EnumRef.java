/*
 * Reference to an enum, built from one or more XML elements. Each call to fromXml reads the base
 * data and adds the class names from the element's renamer children to one shared set. Callers
 * read that set, and can change it, through getEnumItemRenamers.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Reference to an enum defined elsewhere, carrying the renamers of its items; its resource key is
 * the id alone.
 */
public class EnumRef extends BaseMetaElement {
    /**
     * A HashSet, so a class name listed twice is kept once, and iteration order is not the order
     * in the XML.
     */
    private final Set<String> enumItemRenamers = new HashSet<>();

    EnumRef() {
    }

    @Override
    protected String getResourceKey() {
        return getId();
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
        // Adds to the names from earlier elements and never clears them, so the set is the union
        // of all merged elements.
        for (Element renamerElm : XmlUtil.getElements(elm, "enum-item-renamer")) {
            enumItemRenamers.add(XHelper.readString(renamerElm, "@className"));
        }
    }
}
