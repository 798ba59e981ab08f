/*
 * Popup box settings: after the parent parse it takes an optional caption label and a required
 * payload that refers to one container, either by the id of a container-ref child or via a
 * container built from another child.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetPopupBox extends BaseUiWidget{

    private UiLabel caption;

    private UiContainerReference payload;

    UiWidgetPopupBox(){}

    public UiLabel getCaption() {
        return caption;
    }

    public UiContainerReference getPayload() {
        return payload;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element phElm = XmlUtil.getElement(elm, "caption");
        if (phElm != null) {
            caption = callback.getOrCreateLabel(phElm);
        }
        // The caption element is not skipped, so it too reaches BaseUiContainer.read; each later
        // match replaces the payload, so the last one wins.
        for (Element cElm : XmlUtil.getChildren(elm)) {
            Element childElm = cElm;
            if ("container-ref".equals(childElm.getTagName())) {
                payload = new UiContainerReference(XHelper.readString(childElm,"@id"));
            } else {
                BaseUiContainer ctr = BaseUiContainer.read(childElm, res, callback);
                if (ctr != null) {
                    payload = new UiContainerReference(ctr.getId());
                }
            }
        }
        if (payload == null) {
            throw Xeption.forDeveloper("no payload found for popup box");
        }

    }
}
