/*
 * Reads a container laid out as columns and cells from XML. After the base container reads its
 * part, each direct child is dispatched by tag into property fields, column width hints or one of
 * two cell kinds. Model and acl children are passed over, and any other tag raises a developer
 * error. Simple and complex cells share one injection list keyed by cell id, so insert-before and
 * insert-after can target a cell of either kind, and getCells resolves that order once. A simple
 * cell carries labels, a style and an alignment; a complex cell carries a single payload element.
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

public class UiCellsContainer extends BaseUiContainer {


    private final List<UiModel.Field> properties = new ArrayList<>();

    private final List<Column> columns = new ArrayList<>();

    private final ListWithInjections<BaseCell> cells = new ListWithInjections<>(BaseMetaElement::getId);

    UiCellsContainer() {
    }

    public List<UiModel.Field> getProperties() {
        return properties;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * The first call fixes the cell list, so cells added by a later fromXml would raise
     * IllegalStateException.
     */
    public List<BaseCell> getCells() {
        return cells.asList();
    }

    @Override
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        for (Element child : XmlUtil.getChildren(elm)) {
            // Passing over these tags keeps them out of the unsupported-tag error below; this loop
            // does not read them.
            if ("model".equals(child.getTagName()) || "acl".equals(child.getTagName())) {
                continue;
            } else if ("property".equals(child.getTagName())) {
                UiModel.Field field = new UiModel.Field();
                field.fromXml(child);
                properties.add(field);
            } else if ("column".equals(child.getTagName())) {
                Column col = new Column();
                col.fromXml(child);
                columns.add(col);
            } else if ("simple-cell".equals(child.getTagName())) {
                SimpleCell cell = new SimpleCell(getId());
                cell.fromXml(child, res, callback);
                cells.addOrInject(cell, XHelper.readString(child, "@insert-before"), XHelper.readString(child, "@insert-after"));
            } else if ("complex-cell".equals(child.getTagName())) {
                ComplexCell cell = new ComplexCell(getId());
                cell.fromXml(child, res, callback);
                cells.addOrInject(cell, XHelper.readString(child, "@insert-before"), XHelper.readString(child, "@insert-after"));
            } else {
                throw Xeption.forDeveloper("unsupported tag {0}", child.getTagName());
            }
        }
    }

    public static class Column {


        private Double prefWidth;

        Column() {
        }

        public Double getPrefWidth() {
            return prefWidth;
        }

        void fromXml(Element elm) {
            prefWidth = XHelper.readDouble(elm, "@pref-width");
        }
    }


    public enum CellStyle {


        BASIC,


        CAPTION,


        VALUE,


        COMBINED;


        /**
         * Requires an exact lowercase match to one of the four names; anything else, including
         * null from a missing attribute, throws a developer Xeption.
         */
        static CellStyle decode(String value) {
            if ("basic".equals(value)) {
                return BASIC;
            } else if ("caption".equals(value)) {
                return CAPTION;
            } else if ("value".equals(value)) {
                return VALUE;
            } else if ("combined".equals(value)) {
                return COMBINED;
            }
            throw Xeption.forDeveloper("unknown cells contaner cell style {0}", value);
        }
    }


    public enum CellAlignment {


        TOP_LEFT,


        TOP_CENTER,


        TOP_RIGHT,


        CENTER_LEFT,


        CENTER,


        CENTER_RIGHT,


        BOTTOM_LEFT,


        BOTTOM_CENTER,


        BOTTOM_RIGHT;

        /**
         * Each name is the vertical position and then the horizontal one, joined by a hyphen, so
         * "bottom-center" gives BOTTOM_CENTER, while "center" alone is the middle. Any other value
         * throws.
         */
        static CellAlignment decode(String value) {
            if ("top-left".equals(value)) {
                return TOP_LEFT;
            } else if ("top-center".equals(value)) {
                return TOP_CENTER;
            } else if ("top-right".equals(value)) {
                return TOP_RIGHT;
            } else if ("center-left".equals(value)) {
                return CENTER_LEFT;
            } else if ("center".equals(value)) {
                return CENTER;
            } else if ("center-right".equals(value)) {
                return CENTER_RIGHT;
            } else if ("bottom-left".equals(value)) {
                return BOTTOM_LEFT;
            } else if ("bottom-center".equals(value)) {
                return BOTTOM_CENTER;
            } else if ("bottom-right".equals(value)) {
                return BOTTOM_RIGHT;
            }
            throw Xeption.forDeveloper("unknown cells contaner cell alignment {0}", value);
        }
    }


    /**
     * Common type for both cell kinds, so they can share the one ordered cell list and its
     * id-based injection.
     */
    public static abstract class BaseCell extends BaseUiContainerCell {


        BaseCell(String ownerId) {
            super(ownerId);
        }

    }


    public static class SimpleCell extends BaseCell {


        private UiLabel help;

        private UiLabel value;

        private CellStyle style;

        private CellAlignment alignment = CellAlignment.CENTER_LEFT;

        SimpleCell(String ownerId) {
            super(ownerId);
        }

        public UiLabel getHelp() {
            return help;
        }

        public UiLabel getValue() {
            return value;
        }

        public CellStyle getStyle() {
            return style;
        }

        public CellAlignment getAlignment() {
            return alignment;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            // An acl that is already set is reused rather than replaced, so its fromXml runs again
            // on the same instance: id and description are overwritten, and the bundle is added to
            // those it already holds.
            Element child = XmlUtil.getElement(elm, "acl");
            if (child != null) {
                if (acl == null) {
                    acl = new UiAclResource();
                }
                acl.fromXml(child, res, callback);
            }
            // Both labels are obtained through the callback rather than built here; a missing
            // element leaves its label null.
            child = XmlUtil.getElement(elm, "help");
            if (child != null) {
                help = callback.getOrCreateLabel(child);
            }
            child = XmlUtil.getElement(elm, "value");
            if (child != null) {
                value = callback.getOrCreateLabel(child);
            }
            // decode throws on any unlisted value, so style is required. Alignment is decoded only
            // when present; a missing one keeps the CENTER_LEFT initializer.
            style = CellStyle.decode(XHelper.readString(elm, "@style"));
            String alignmentValue = XHelper.readString(elm, "@alignment");
            if (alignmentValue != null) {
                alignment = CellAlignment.decode(alignmentValue);
            }
        }
    }


    public static class ComplexCell extends BaseCell {


        private UiElement payload;

        ComplexCell(String ownerId) {
            super(ownerId);
        }

        public UiElement getPayload() {
            return payload;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            for (Element child : XmlUtil.getChildren(elm)) {
                if ("acl".equals(child.getTagName())) {
                    acl = new UiAclResource();
                    acl.fromXml(child, res, callback);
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
                throw Xeption.forDeveloper("no payload found for complex cell {0}", getId());
            }
        }
    }

}
