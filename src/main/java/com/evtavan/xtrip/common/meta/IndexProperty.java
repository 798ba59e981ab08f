/*
 * An index property merged from XML elements. On top of the base property data, it keeps a cached
 * flag that only ever goes from false to true.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Index property. The cached flag becomes true, and stays true, once any merged element sets it.
 */
public class IndexProperty extends BaseProperty {
    private boolean cached;

    IndexProperty(String ownerId) {
        super(ownerId);
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // A missing attribute reads as false, and the OR means a later false never clears an
        // earlier true.
        cached = cached || XHelper.readBoolean(elm, "@cached", false);
    }
}
