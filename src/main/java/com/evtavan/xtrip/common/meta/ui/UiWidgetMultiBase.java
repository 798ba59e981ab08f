/*
 * Base for the multi-value widget types: its fromXml runs the parent parse first, then picks up an
 * optional placeholder label and a reorderable flag, so subclasses that call super inherit both.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

abstract class UiWidgetMultiBase extends BaseUiWidget{


    private UiLabel placeholder;

    private boolean reorderable;

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element phElm=XmlUtil.getElement(elm,"placeholder");
        if(phElm!=null){
            placeholder=callback.getOrCreateLabel(phElm);
        }
        // The field's own value, false on a new object, is passed to readBoolean here.
        reorderable=XHelper.readBoolean(elm,"@reorderable", reorderable);
    }
}
