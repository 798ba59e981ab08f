package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.LocaleUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Represents localizable label model. When converted to string
 * resources are looked up by identifier.
 */
public class UiLabel {


    final Set<Resources> resources = new LinkedHashSet<>();
    /**
     * Resource identifier.
     */
    String id;
    /**
     * Original (local) plain text.
     */
    String content;

    UiLabel() {
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * @see #toString(java.util.Locale)
     */
    @Override
    public String toString() {
        // Without a published LocaleManager, no lookup is done and the plain content is returned.
        if (!Environment.isPublished(LocaleManager.class)) {
            return content;
        }
        Locale locale = LocaleManager.get().getCurrentLocale();
        return toString(locale);
    }

    /**
     * Returns string applicable to specified locale, falling back to the Russian resource.
     * If id is absent then content is returned; if no resource is found then content,
     * or id when content is blank, is returned.
     */
    public String toString(Locale locale) {
        if (TextUtil.isBlank(id)) {
            return content;
        }
        // Resources are tried in the order they were added, and the first non-null value wins.
        for (Resources res : resources) {
            String value = res.findResource(id, locale);
            if (value != null) {
                return value;
            }
        }
        // The Russian pass runs only when the requested locale is not Russian, since the first
        // loop already searched that case.
        if (!LocaleUtil.LOCALE_RU.equals(locale)) {
            for (Resources res : resources) {
                String tmp = res.findResource(id, LocaleUtil.LOCALE_RU);
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        // A blank content falls back to the id, so a resolvable label never yields an empty string
        // because of missing text.
        return !TextUtil.isBlank(content) ? content : id;
    }


}
