/*
 * Reads a plain data-view table from XML: an optional model, an optional placeholder label, a
 * no-controls flag, and a list of columns in which each column's type, id, ACL, caption, help and
 * sortable flag come from its own column element. Columns are parsed one by one and placed in the
 * list through insert-before or insert-after attributes. Column types allowed here are a smaller
 * set than the big table's, and an unknown type raises a developer Xeption.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Plain table.
 */
public class UiWidgetDataView extends BaseUiWidget {

    /**
     * Allowed cell kinds for data-view columns, taken from the column's type attribute.
     */
    public enum ColumnType {
        STRING,
        BOOLEAN,
        ACTION;

        /**
         * Exact, case-sensitive match, e.g. "boolean" gives BOOLEAN. Any other value, null
         * included, throws, so a parsed column always has a type.
         */
        static ColumnType decode(String str) {
            if ("string".equals(str))
                return STRING;
            if ("boolean".equals(str))
                return BOOLEAN;
            if ("action".equals(str))
                return ACTION;
            throw Xeption.forDeveloper("unknown data view column type {0}", str);
        }
    }

    /**
     * Single column description; unlike the big table there are no subclasses, and the type alone
     * decides how cells are shown.
     */
    public static class Column {

        private UiAclResource acl;

        private UiLabel caption;

        private UiLabel help;

        private ColumnType type;

        private String id;

        private boolean sortable;

        Column() {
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

        public ColumnType getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public boolean isSortable() {
            return sortable;
        }

        /**
         * The type is decoded right after the id, so an unknown type aborts the column before its
         * ACL or labels are read. ACL, caption and help stay null when their child element is
         * missing.
         */
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            id = XHelper.readString(elm, "@id");
            type = ColumnType.decode(XHelper.readString(elm, "@type"));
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
            // The current field value is the default, which is false on a new column.
            sortable = XHelper.readBoolean(elm, "@sortable", sortable);
        }

    }

    private UiModel model;

    /**
     * Keyed by column id so that placement hints can name other columns by their ids.
     */
    private final ListWithInjections<Column> columns = new ListWithInjections<>(Column::getId);

    private UiLabel placeholder;

    private boolean noControls;

    UiWidgetDataView() {
    }

    public UiModel getModel() {
        return model;
    }

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public boolean isNoControls() {
        return noControls;
    }

    public List<Column> getColumns() {
        return columns.asList();
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Model, placeholder and no-controls are looked up directly rather than by walking all
        // children. The model object is reused if it already exists.
        Element modelElm = XmlUtil.getElement(elm, "model");
        if (modelElm != null) {
            if (model == null)
                model = new UiModel();
            model.fromXml(modelElm);
        }
        Element placeholderElm = XmlUtil.getElement(elm, "placeholder");
        if (placeholderElm != null)
            placeholder = callback.getOrCreateLabel(placeholderElm);
        // A literal false default, unlike the sortable flag, which defaults to the current field
        // value.
        noControls = XHelper.readBoolean(elm, "@no-controls", false);
        // Only column children are considered. Each is parsed before insertion, so its id is set
        // when it is placed before or after the column named in the hint.
        for (Element colElm : XmlUtil.getElements(elm, "column")) {
            Column column = new Column();
            column.fromXml(colElm, res, callback);
            columns.addOrInject(column, XHelper.readString(colElm,
                    "@insert-before"), XHelper.readString(colElm,
                    "@insert-after"));
        }
    }

}
