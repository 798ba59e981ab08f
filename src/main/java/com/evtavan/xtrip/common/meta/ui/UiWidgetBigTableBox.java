/*
 * Reads a big-table widget definition from an XML element into a model, an optional placeholder
 * label, a reorderable flag and an ordered list of typed columns. fromXml walks the element's
 * children once. A model child fills the UiModel and a placeholder child becomes a label. Each
 * recognised column tag creates the matching BaseColumn subclass, which parses its own element and
 * is then placed in the column list using its insert-before or insert-after attribute. Column
 * parsing runs the base attributes (id, widths, ACL, caption, help) before the subclass's own, and
 * unrecognised type values raise a developer Xeption.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Big table.
 */
public class UiWidgetBigTableBox extends BaseUiWidget {

    /**
     * Rendering kind of a SimpleColumn, chosen from the text of its type attribute.
     */
    public enum ColumnType {
        STRING,
        DATE,
        DATE_TIME,
        PRICE,
        ACTION,
        /**
         * Used to show boolean values
         */
        BOOLEAN,
        /**
         * Used to show one-level nested entity references
         */
        NESTED_ENTITY_REFERENCE;

        /**
         * Exact, case-sensitive match of the hyphenated XML value, e.g. "date-time" gives
         * DATE_TIME. Any other string, including null, falls through every check and throws, so
         * the method never returns null.
         */
        static ColumnType decode(String str) {
            if ("string".equals(str))
                return STRING;
            if ("date".equals(str))
                return DATE;
            if ("date-time".equals(str))
                return DATE_TIME;
            if ("price".equals(str))
                return PRICE;
            if ("action".equals(str))
                return ACTION;
            if ("boolean".equals(str))
                return BOOLEAN;
            if ("nested-entity-reference".equals(str))
                return NESTED_ENTITY_REFERENCE;
            throw Xeption.forDeveloper("unknown big table column type {0}", str);
        }
    }

    /**
     * Attributes shared by every big-table column; each subclass's fromXml calls this one first
     * and then reads its own attributes from the same element.
     */
    public abstract static class BaseColumn {

        private UiAclResource acl;

        private UiLabel caption;

        private UiLabel help;

        private String id;

        private boolean notEditable;

        /**
         * Preferred, maximum and minimum widths in em units, read from the pref-width-em,
         * max-width-em and min-width-em attributes.
         */
        private Double prefWidthEm;

        private Double maxWidthEm;

        private Double minWidthEm;

        BaseColumn() {
        }

        public UiAclResource getAcl() {
            return acl;
        }

        public UiLabel getCaption() {
            return caption;
        }

        public UiLabel getHelp() {
            return help;
        }

        public String getId() {
            return id;
        }

        public boolean isNotEditable() {
            return notEditable;
        }

        public Double getPrefWidthEm() {
            return prefWidthEm;
        }

        public Double getMaxWidthEm() {
            return maxWidthEm;
        }

        public Double getMinWidthEm() {
            return minWidthEm;
        }

        /**
         * The ACL object is created only when an acl child exists, so getAcl stays null otherwise.
         * Caption and help come from the processing callback rather than being built here.
         */
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            id = XHelper.readString(elm, "@id");
            // The field's current value is the default, so a freshly constructed column is
            // editable unless the attribute says otherwise.
            notEditable = XHelper.readBoolean(elm, "@not-editable", notEditable);
            prefWidthEm = XHelper.readDouble(elm, "@pref-width-em");
            maxWidthEm = XHelper.readDouble(elm, "@max-width-em");
            minWidthEm = XHelper.readDouble(elm, "@min-width-em");
            Element aclElm = XmlUtil.getElement(elm, "acl");
            if (aclElm != null) {
                acl = new UiAclResource();
                acl.fromXml(aclElm, res, callback);
            }
            Element captionElm = XmlUtil.getElement(elm, "caption");
            if (captionElm != null)
                caption = callback.getOrCreateLabel(captionElm);
            Element helpElm = XmlUtil.getElement(elm, "help");
            if (helpElm != null)
                help = callback.getOrCreateLabel(helpElm);
        }

    }

    /**
     * Column whose cells are rendered according to a ColumnType taken from the type attribute.
     */
    public static class SimpleColumn extends BaseColumn {

        private ColumnType type;

        public SimpleColumn() {
        }

        public ColumnType getType() {
            return type;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            // A missing or unknown type makes decode throw, so every SimpleColumn that finishes
            // parsing has a non-null type.
            type = ColumnType.decode(XHelper.readString(elm, "@type"));
        }
    }

    /**
     * Column that carries a model class name in addition to the base attributes.
     */
    public static class ComboBoxColumn extends BaseColumn {

        private String modelClassName;

        public ComboBoxColumn() {
        }

        public String getModelClassName() {
            return modelClassName;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            modelClassName = XHelper.readString(elm, "model-class");
        }
    }

    /**
     * Column carrying two model class names, a root and a nested one, for one-level nested
     * references.
     */
    public static class NestedEntityReferenceColumn extends BaseColumn {

        private String rootModelClassName;
        private String nestedModelClassName;

        public NestedEntityReferenceColumn() {
        }

        public String getRootModelClassName() {
            return rootModelClassName;
        }

        public String getNestedModelClassName() {
            return nestedModelClassName;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            rootModelClassName = XHelper.readString(elm, "root-model-class");
            nestedModelClassName = XHelper.readString(elm, "nested-model-class");
        }
    }

    /**
     * Column carrying the model class name of its keys.
     */
    public static class KeyValueColumn extends BaseColumn {

        private String keyModelClassName;

        public KeyValueColumn() {
        }

        public String getKeyModelClassName() {
            return keyModelClassName;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            keyModelClassName = XHelper.readString(elm, "key-model-class");
        }
    }

    /**
     * Column whose cell content is a UI container, held as a reference by container id.
     */
    public static class SuperColumn extends BaseColumn {

        SuperColumn() {
        }

        private UiContainerReference payload;

        public UiContainerReference getPayload() {
            return payload;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            // A container-ref child points at a container by its id attribute. Any other child is
            // handed to BaseUiContainer.read, and when that yields a container its id becomes the
            // reference; a null result adds nothing. Later matches overwrite earlier ones, so the
            // last one wins.
            for (Element childElm : XmlUtil.getChildren(elm)) {
                if ("container-ref".equals(childElm.getTagName()))
                    payload = new UiContainerReference(XHelper
                            .readString(childElm, "@id"));
                else {
                    BaseUiContainer ctr = BaseUiContainer.read(childElm, res,
                            callback);
                    if (ctr != null) {
                        payload = new UiContainerReference(ctr.getId());
                    }
                }
            }
            // Ensures that a SuperColumn that finishes parsing always has a payload; the message
            // names the column by the id read in the base fromXml.
            if (payload == null)
                throw Xeption.forDeveloper("no payload found for column {0}",
                        getId());
        }
    }

    /**
     * Created on the first model child and reused afterwards, so several model children all feed
     * the same UiModel.
     */
    private UiModel model;

    private UiLabel placeholder;

    /**
     * Keyed by column id so that insert-before and insert-after hints can refer to columns already
     * in the list by their ids.
     */
    private final ListWithInjections<BaseColumn> columns = new ListWithInjections<>(
            BaseColumn::getId);

    private boolean reorderable;

    UiWidgetBigTableBox() {
    }

    public UiModel getModel() {
        return model;
    }

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    public List<BaseColumn> getColumns() {
        return columns.asList();
    }

    /**
     * Reads base widget data, then handles each child in document order, then the reorderable
     * attribute.
     */
    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        for (Element childElm : XmlUtil.getChildren(elm)) {
            if ("model".equals(childElm.getTagName())) {
                if (model == null)
                    model = new UiModel();
                model.fromXml(childElm);
            } else if ("placeholder".equals(childElm.getTagName()))
                placeholder = callback.getOrCreateLabel(childElm);
            else {
                // Tag name picks the column class, e.g. "combo-box-column" gives ComboBoxColumn.
                // Any tag not listed here, and not model or placeholder, is skipped by the
                // continue.
                BaseColumn col;
                if ("column".equals(childElm.getTagName()))
                    col = new SimpleColumn();
                else if ("combo-box-column".equals(childElm.getTagName()))
                    col = new ComboBoxColumn();
                else if ("key-value-column".equals(childElm.getTagName()))
                    col = new KeyValueColumn();
                else if ("super-column".equals(childElm.getTagName()))
                    col = new SuperColumn();
                else if ("nested-entity-reference-column".equals(childElm.getTagName()))
                    col = new NestedEntityReferenceColumn();
                else
                    continue;
                // The column parses itself before insertion, so its id is already set when the
                // list uses it for placement.
                col.fromXml(childElm, res, callback);
                columns.addOrInject(col, XHelper.readString(childElm,
                        "@insert-before"), XHelper.readString(childElm,
                        "@insert-after"));
            }
        }
        // The current field value is the default, which is false on a new widget.
        reorderable = XHelper.readBoolean(elm, "@reorderable", reorderable);
    }
}
