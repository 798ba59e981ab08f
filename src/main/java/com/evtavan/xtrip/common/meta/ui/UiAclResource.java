/*
 * Holds an access-control entry read from XML: the id attribute, the element text as its
 * description, and the resource bundles used to localize it. toString looks the id up in those
 * bundles for the current or given locale and falls back to the description.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;

public class UiAclResource {


    protected final Set<Resources> resources = new LinkedHashSet<>();

    private String id;

    private String description;

    UiAclResource() {
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        if (!Environment.isPublished(LocaleManager.class)) {
            return description;
        }
        return toString(LocaleManager.get().getCurrentLocale());
    }

    public String toString(Locale locale) {
        // Bundles are tried in the order they were first added, and the first non-null value wins.
        for (Resources res : resources) {
            String value = res.findResource(id, locale);
            if (value != null) {
                return value;
            }
        }
        return description;
    }

    /**
     * Repeated calls overwrite id and description but keep adding bundles, since the set ignores
     * only duplicates; a null bundle is not added.
     */
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        if (res != null) {
            resources.add(res);
        }
        id = XHelper.readString(elm, "@id");
        description = XHelper.readString(elm, ".");
        callback.register(this);
    }

}
