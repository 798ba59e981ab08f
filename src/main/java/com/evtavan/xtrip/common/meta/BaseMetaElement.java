/*
 * Base class for metadata elements: holds the id, the deprecation flag and the resource bundles
 * the element was loaded with, and derives localized texts from them. Subclasses supply the
 * resource key, and name, short name and description append a suffix to it before looking it up.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

public abstract class BaseMetaElement {
    private String id;
    private boolean deprecated;
    protected final Set<Resources> resources = new LinkedHashSet<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo(String key, Locale locale, String def) {
        // Resources are tried in insertion order and the first non-null match wins; def is
        // returned when none matches.
        return resources.stream().filter(Objects::nonNull).map(r -> r.findResource(key, locale)).filter(Objects::nonNull).findFirst().orElse(def);
    }

    public String getDisplayName() {
        return getDisplayName(LocaleManager.get().getCurrentLocale());
    }

    public String getShortName() {
        String key = TextUtil.concat(getResourceKey(), ".shortName");
        // Falls back to the key itself, so a missing entry shows as something like Order.shortName
        // rather than null.
        return getInfo(key, LocaleManager.get().getCurrentLocale(), key);
    }

    public String getDisplayName(Locale locale) {
        String key = TextUtil.concat(getResourceKey(), ".name");
        return getInfo(key, locale, key);
    }

    public String getDescription() {
        return getInfo(TextUtil.concat(getResourceKey(), ".description"), LocaleManager.get().getCurrentLocale(), null);
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    protected abstract String getResourceKey();

    protected void fromXml(Element elm, Resources res) {
        // Only the first non-blank id is kept, so later elements merged into the same object
        // cannot rename it.
        if (TextUtil.isBlank(id)) {
            id = XHelper.readString(elm, "@id");
            if (id != null) {
                id = id.trim();
            }
        }
        if (res != null) {
            resources.add(res);
        }
        deprecated = deprecated || XHelper.readBoolean(elm, "@deprecated", false);
    }
}
