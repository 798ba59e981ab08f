/*
 * Reads a grid container from XML. Each direct child is dispatched by tag into property fields or
 * an injection list of cells keyed by cell id. A new-row element adds a null entry to that list,
 * which isNewRowMarker recognises when the list is read back through getCells. The columns count
 * and adaptive flag are read after the children, and each cell carries a single payload that is a
 * container reference or a widget.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class UiGridContainer extends BaseUiContainer {


    private final List<UiModel.Field> properties = new ArrayList<>();

    private final ListWithInjections<Cell> cells = new ListWithInjections<>(BaseMetaElement::getId);

    private int columns;

    private boolean adaptive;

    UiGridContainer() {
    }

    public List<UiModel.Field> getProperties() {
        return properties;
    }

    public List<Cell> getCells() {
        return cells.asList();
    }

    public int getColumns() {
        return columns;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    @Override
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        for (Element child : XmlUtil.getChildren(elm)) {
            if ("model".equals(child.getTagName()) || "acl".equals(child.getTagName())) {
                continue;
            } else if ("property".equals(child.getTagName())) {
                UiModel.Field field = new UiModel.Field();
                field.fromXml(child);
                properties.add(field);
            } else if ("new-row".equals(child.getTagName())) {
                // Null row markers can be injected with insert-before or insert-after themselves,
                // but they can never be an injection target, since injection skips null elements
                // and never asks them for an id.
                cells.addOrInject(null, XHelper.readString(child, "@insert-before"), XHelper.readString(child, "@insert-after"));
            } else if ("cell".equals(child.getTagName())) {
                Cell cell = new Cell(getId());
                cell.fromXml(child, res, callback);
                cells.addOrInject(cell, XHelper.readString(child, "@insert-before"), XHelper.readString(child, "@insert-after"));
            } else {
                throw Xeption.forDeveloper("unsupported tag {0}", child.getTagName());
            }
        }
        // The column count only ever grows. With 3 already set, a missing attribute reads as 0 and
        // leaves 3, while a value of 5 raises it to 5.
        int value = XHelper.readInt(elm, "@columns", 0);
        if (value > columns) {
            columns = value;
        }
        // The current value is passed as the default, so a missing attribute keeps what adaptive
        // already holds, which is false on a new instance.
        adaptive = XHelper.readBoolean(elm, "@adaptive", adaptive);
    }

    public static class Cell extends BaseUiContainerCell {


        private UiLabel caption;

        private UiLabel help;

        private UiElement payload;

        private boolean hidden;

        Cell(String ownerId) {
            super(ownerId);
        }

        public UiLabel getCaption() {
            return caption;
        }

        public UiLabel getHelp() {
            return help;
        }

        public UiElement getPayload() {
            return payload;
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            hidden = XHelper.readBoolean(elm, "@hidden", false);
            // Payload-bearing children overwrite payload in turn, so the last one wins; an acl
            // child replaces any earlier acl with a new instance.
            for (Element child : XmlUtil.getChildren(elm)) {
                if ("acl".equals(child.getTagName())) {
                    acl = new UiAclResource();
                    acl.fromXml(child, res, callback);
                } else if ("caption".equals(child.getTagName())) {
                    caption = callback.getOrCreateLabel(child);
                } else if ("help".equals(child.getTagName())) {
                    help = callback.getOrCreateLabel(child);
                } else if ("container-ref".equals(child.getTagName())) {
                    payload = new UiContainerReference(XHelper.readString(child, "@id"));
                } else {
                    BaseUiContainer container = BaseUiContainer.read(child, res, callback);
                    if (container != null) {
                        payload = new UiContainerReference(container.getId());
                    } else {
                        payload = BaseUiWidget.read(child, res, callback);
                    }
                }
            }
            if (payload == null) {
                throw Xeption.forDeveloper("no payload found for grid container cell {0}", getId());
            }
        }
    }


    /**
     * A null entry from getCells marks a row break, not a cell, so callers test each entry here
     * before treating it as a Cell.
     */
    public static boolean isNewRowMarker(Cell cell) {
        return cell == null;
    }

}
