/*
 * Multi-lingual box settings built directly on BaseUiWidget, so unlike the multi-value types it
 * reads no placeholder or reorderable; it adds one flag from the camel-case extendedCode
 * attribute, passing the field's current false to readBoolean.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetMultiLingualBox extends BaseUiWidget{

    private boolean extendedCode;

    public boolean isExtendedCode() {
        return extendedCode;
    }

    UiWidgetMultiLingualBox(){}

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        extendedCode=XHelper.readBoolean(elm,"@extendedCode",extendedCode);
    }
}
