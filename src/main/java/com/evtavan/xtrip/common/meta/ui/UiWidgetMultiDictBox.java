/*
 * Multi-value dictionary box settings: after the shared placeholder and reorderable parse, the
 * model-class attribute is stored unchanged as a string.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetMultiDictBox extends UiWidgetMultiBase{

    private String modelClassName;

    /**
     * Package-private, so only code in this package creates it.
     */
    UiWidgetMultiDictBox(){}

    public String getModelClassName() {
        return modelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        modelClassName=XHelper.readString(elm,"@model-class");
    }
}
