/*
 * Reads a metadata viewer widget: base widget attributes plus the name of the base entity class,
 * taken from the base-entity-class attribute.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Metadata viewer.
 */
public class UiWidgetMetadata extends BaseUiWidget {

    private String baseEntityClassName;

    UiWidgetMetadata() {
    }

    /**
     * Returns the value read from the base-entity-class attribute, though the getter's name leaves
     * out the word entity.
     */
    public String getBaseClassName() {
        return baseEntityClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        baseEntityClassName = XHelper.readString(elm, "@base-entity-class");
    }
}
