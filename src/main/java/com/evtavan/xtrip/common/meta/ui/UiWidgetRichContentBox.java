/*
 * Rich content box settings: after the parent parse it reads one flag from the fixed-content-type
 * attribute, passing the field's current value, false on a new object, to readBoolean.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetRichContentBox extends BaseUiWidget{

    private boolean fixedContentType;

    UiWidgetRichContentBox(){}

    public boolean isFixedContentType() {
        return fixedContentType;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        fixedContentType=XHelper.readBoolean(elm,"@fixed-content-type", fixedContentType);
    }
}
