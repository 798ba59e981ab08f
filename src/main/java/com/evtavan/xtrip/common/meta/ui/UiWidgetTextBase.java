/*
 * Abstract base for the text widgets that adds one optional placeholder label: fromXml runs the
 * parent parse, then looks for a placeholder child and resolves it through
 * callback.getOrCreateLabel.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;

import org.w3c.dom.Element;

public abstract class UiWidgetTextBase extends BaseUiWidget{

    private UiLabel placeholder;

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element phElm=XmlUtil.getElement(elm,"placeholder");
        if(phElm!=null){
            placeholder=callback.getOrCreateLabel(phElm);
        }
    }
}
