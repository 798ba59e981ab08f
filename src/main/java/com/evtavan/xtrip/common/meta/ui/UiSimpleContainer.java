package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Container that holds its children in document order, without any layout.
 */
public class UiSimpleContainer extends BaseUiContainer {

    private final List<UiElement> elements = new ArrayList<>();

    UiSimpleContainer() {
    }

    /**
     * Widgets and references to containers; an inline container is kept as a reference to its id.
     */
    public List<UiElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    @Override
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        for (Element child : XmlUtil.getChildren(elm)) {
            if ("model".equals(child.getTagName()) || "acl".equals(child.getTagName())) {
                continue;
            } else if ("container-ref".equals(child.getTagName())) {
                elements.add(new UiContainerReference(XHelper.readString(child, "@id")));
            } else {
                BaseUiContainer container = BaseUiContainer.read(child, res, callback);
                if (container != null) {
                    elements.add(new UiContainerReference(container.getId()));
                } else {
                    BaseUiWidget widget = BaseUiWidget.read(child, res, callback);
                    if (widget == null) {
                        throw Xeption.forDeveloper("unsupported tag {0}", child.getTagName());
                    }
                    elements.add(widget);
                }
            }
        }
    }
}
