/*
 * Base for UI containers, with a static read that turns an XML element into one of four container
 * kinds by tag name. For grid, cells, cards and simple containers, read asks
 * callback.getOrCreateContainer for the instance under the element's id, passing a constructor for
 * the case where none exists. It then fills that instance with the three-argument fromXml. Any
 * other tag yields null, and the inherited two-argument fromXml throws, so parsing always needs
 * the callback.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public abstract class BaseUiContainer extends BaseUiMetaElement {

    static BaseUiContainer read(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        String id = XHelper.readString(elm, "@id");
        if ("grid-container".equals(elm.getTagName())) {
            UiGridContainer result = callback.getOrCreateContainer(id, () -> new UiGridContainer());
            result.fromXml(elm, res, callback);
            return result;
        } else if ("cells-container".equals(elm.getTagName())) {
            UiCellsContainer result = callback.getOrCreateContainer(id, () -> new UiCellsContainer());
            result.fromXml(elm, res, callback);
            return result;
        } else if ("cards-container".equals(elm.getTagName())) {
            UiCardsContainer result = callback.getOrCreateContainer(id, () -> new UiCardsContainer());
            result.fromXml(elm, res, callback);
            return result;
        } else if ("simple-container".equals(elm.getTagName())) {
            UiSimpleContainer result = callback.getOrCreateContainer(id, () -> new UiSimpleContainer());
            result.fromXml(elm, res, callback);
            return result;
        }
        return null;
    }

    private UiModel model;

    @Override
    protected String getResourceKey() {
        // Containers use their own id as the resource key, unlike container items, which prefix
        // the owner id.
        return getId();
    }

    public UiModel getModel() {
        return model;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // Callers must use the three-argument overload.
        throw new UnsupportedOperationException();
    }

    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res);
        // An acl element replaces any earlier ACL with a new one, whereas the model is created
        // once and then updated in place by each later model element.
        Element aclElm = XmlUtil.getElement(elm, "acl");
        if (aclElm != null) {
            acl = new UiAclResource();
            acl.fromXml(aclElm, res, callback);
        }
        Element modelElm = XmlUtil.getElement(elm, "model");
        if (modelElm != null) {
            if (model == null) {
                model = new UiModel();
            }
            model.fromXml(modelElm);
        }
    }
}
