/*
 * Holds the class-level settings shared by dictionary and entity types and merges them from XML.
 * fromXml may be called again for the same type with further elements: flags only ever turn on,
 * the first non-null extends id and scope are kept, and renamer class names accumulate in a set.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public abstract class BaseClassType extends BaseType {
    private boolean isAbstract;
    private String extendsId;
    private final Set<String> propertiesRenamers = new HashSet<>();
    private String scope;

    BaseClassType() {
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public String getExtendsId() {
        return extendsId;
    }

    public abstract Map<String,? extends EntityCollection> getCollections();

    public Set<String> getPropertiesRenamers() {
        return propertiesRenamers;
    }

    public String getScope() {
        return scope;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // OR keeps a true flag from an earlier element, so a later element cannot clear it.
        isAbstract = isAbstract || XHelper.readBoolean(elm, "@abstract", false);
        if (extendsId == null) {
            extendsId = XHelper.readString(elm, "@extends");
        }
        for (Element collElm : XmlUtil.getElements(elm, "properties-renamer")) {
            propertiesRenamers.add(XHelper.readString(collElm, "@className"));
        }
        if (scope == null) {
            scope = XHelper.readString(elm, "@scope");
        }
    }
}
