/*
 * Adds reference, historical and periodical flags to a property, read from same-named attributes.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public abstract class BaseReferenceProperty extends BaseProperty {
    private boolean reference;
    private boolean historical;
    private boolean periodical;

    BaseReferenceProperty(String ownerId) {
        super(ownerId);

    }

    public boolean isReference() {
        return reference;
    }

    public boolean isHistorical() {
        return historical;
    }

    public boolean isPeriodical() {
        return periodical;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // Base fields are read first; each flag defaults to false and, once true from any merged
        // element, stays true.
        super.fromXml(elm, res);
        reference = reference || XHelper.readBoolean(elm, "@reference", false);
        historical = historical || XHelper.readBoolean(elm, "@historical", false);
        periodical = periodical || XHelper.readBoolean(elm, "@periodical", false);
    }
}
