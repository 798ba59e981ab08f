/*
 * Reads a check-box widget: base widget attributes through the superclass, then an optional
 * caption label obtained through the processing callback.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Check box.
 */
public class UiWidgetCheckBox extends BaseUiWidget {

    private UiLabel caption;

    UiWidgetCheckBox() {
    }

    public UiLabel getCaption() {
        return caption;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // With no caption child the caption stays null.
        Element captionElm = XmlUtil.getElement(elm, "caption");
        if (captionElm != null)
            caption = callback.getOrCreateLabel(captionElm);
    }
}
