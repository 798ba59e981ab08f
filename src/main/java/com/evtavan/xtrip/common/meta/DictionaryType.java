/*
 * Dictionary type metadata: class-level settings plus provider, remote and module options,
 * interfaces, dictionary properties and collections read from XML. Properties and collections are
 * keyed by id, so a repeated id is merged into the existing object rather than replacing it.
 * Interfaces keep first-seen order without duplicates.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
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

public class DictionaryType extends BaseClassType {
    private String providerId;
    private boolean internal;
    private boolean remote;
    private boolean reset;
    private int remotePriority;
    private final Set<String> disabledInModules = new HashSet<>();
    private final Set<String> interfaces = new LinkedHashSet<>();
    private final Map<String, DictionaryProperty> properties = new LinkedHashMap<>();
    private final Map<String, DictionaryCollection> collections = new LinkedHashMap<>();

    DictionaryType() {
    }

    public List<String> getInterfaces() {
        // Returns a read-only copy, so later merges do not show through a list already handed out.
        return Collections.unmodifiableList(new ArrayList<>(interfaces));
    }

    public Map<String, DictionaryProperty> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public Map<String, DictionaryCollection> getCollections() {
        return Collections.unmodifiableMap(collections);
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isInternal() {
        return internal;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isReset() {
        return reset;
    }

    public int getRemotePriority() {
        return remotePriority;
    }

    public Set<String> getDisabledInModules() {
        return disabledInModules;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // Unlike the inherited flags, these values are reassigned on every call, so the last
        // element read decides them.
        providerId = XHelper.readString(elm, "@provider-id");
        internal = XHelper.readBoolean(elm, "@internal", false);
        remote = XHelper.readBoolean(elm, "@remote", false);
        reset = XHelper.readBoolean(elm, "@reset", false);
        // A missing remote_priority reads as 0.
        remotePriority = XHelper.readInt(elm, "@remote_priority", 0);
        String unusedModulesStr = XHelper.readString(elm, "@disabledInModules");
        if (!TextUtil.isBlank(unusedModulesStr)) {
            // Splits on commas, trims each name and drops blank ones: " a, ,b" gives a and b.
            for (String module : unusedModulesStr.split(",")) {
                if (!TextUtil.isBlank(module)) {
                    disabledInModules.add(module.trim());
                }
            }
        }
        for (Element itfElm : XmlUtil.getElements(elm, "interface")) {
            interfaces.add(XmlUtil.getValue(itfElm, "@id"));
        }
        for (Element propElm : XmlUtil.getElements(elm, "dict-property")) {
            String propId = XHelper.readString(propElm, "@id");
            DictionaryProperty prop = properties.get(propId);
            if (prop == null) {
                // super.fromXml has already set the id, so getId() here gives the owner used in
                // the property's resource key.
                prop = new DictionaryProperty(getId());
                properties.put(propId, prop);
            }
            prop.fromXml(propElm, res);
        }
        // Collections follow the same create-or-merge rule as properties, with this type's id as
        // owner.
        for (Element collElm : XmlUtil.getElements(elm, "collection")) {
            String collId = XHelper.readString(collElm, "@id");
            DictionaryCollection coll = collections.get(collId);
            if (coll == null) {
                coll = new DictionaryCollection(getId());
                collections.put(collId, coll);
            }
            coll.fromXml(collElm, res);
        }
    }
}
