/*
 * A reference to an entity with its own parameters and renamer class names, both accumulated
 * across fromXml calls. Its resource key is just the id, so texts live under keys like id.name.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class EntityRef extends BaseMetaElement {
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Set<String> entityRenamers = new HashSet<>();

    EntityRef() {
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    protected String getResourceKey() {
        return getId();
    }

    public Set<String> getEntityRenamers() {
        return entityRenamers;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // A repeated param name overwrites the earlier value; renamer names are deduplicated in a
        // set with no defined order.
        for (Element paramElm : XmlUtil.getElements(elm, "param")) {
            parameters.put(XHelper.readString(paramElm, "@name"), XHelper.readString(paramElm, "@value"));
        }
        for (Element collElm : XmlUtil.getElements(elm, "entity-renamer")) {
            entityRenamers.add(XHelper.readString(collElm, "@className"));
        }
    }
}
