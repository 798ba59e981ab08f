/*
 * Base for UI metadata elements that holds an optional ACL and resolves the display name and
 * description from resource sets. Each lookup tries the sets in order and returns the first
 * non-null text; if none matches, it returns the key itself, such as form.name for key form, so a
 * missing entry stays visible.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.meta.BaseMetaElement;

import java.util.Locale;

public abstract class BaseUiMetaElement extends BaseMetaElement {

    protected UiAclResource acl;

    public UiAclResource getAcl() {
        return acl;
    }

    @Override
    public String getDisplayName(Locale locale) {
        for (Resources res : resources) {
            String name = res.findResource(getResourceKey() + ".name", locale);
            if (name != null) {
                return name;
            }
        }
        return getResourceKey() + ".name";
    }

    @Override
    public String getDescription() {
        for (Resources res : resources) {
            // No locale is passed here, unlike the display name lookup.
            String descr = res.findResource(getResourceKey() + ".description");
            if (descr != null) {
                return descr;
            }
        }
        return getResourceKey() + ".description";
    }
}
