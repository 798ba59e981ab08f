/*
 * Table box settings read from XML. fromXml walks the children once: model elements feed a single
 * UiModel, placeholder sets a label, and column, super-column and custom-column elements each
 * become a column subtype that is fully parsed and then placed in the column list by addOrInject
 * using its insert-before and insert-after attributes. Every column shares id, acl, caption and
 * help from BaseColumn, and a widget column without a widget or a super-column without a payload
 * aborts the whole parse. The reorderable and extended flags are read after the columns.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.List;

import org.w3c.dom.Element;

public  class UiWidgetTableBox extends BaseUiWidget{


    /**
     * Shared column part; subclasses call its fromXml first, then add their own attributes and
     * children.
     */
    public abstract static class BaseColumn{

        private UiAclResource acl;

        private UiLabel caption;

        private UiLabel help;

        private String id;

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

        /**
         * The id comes from the id attribute; among the children later acl, caption or help
         * elements replace earlier ones, and other tags are ignored here but read again by
         * subclasses.
         */
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            id = XHelper.readString(elm, "@id");
            Element childElm;
            for (Element cElm : XmlUtil.getChildren(elm)) {
                childElm=cElm;
                if ("acl".equals(childElm.getTagName())) {
                    acl = new UiAclResource();
                    acl.fromXml(childElm, res, callback);
                } else if ("caption".equals(childElm.getTagName())) {
                    caption = callback.getOrCreateLabel(childElm);
                } else if ("help".equals(childElm.getTagName())) {
                    help = callback.getOrCreateLabel(childElm);
                }
            }
        }
    }

    public static class WidgetColumn extends BaseColumn{

        private BaseUiWidget widget;

        /**
         * The four widths are Double, read from pref-width, pref-width-em, max-width-em and
         * min-width-em; the boxed type can hold null, unlike the primitive flag below.
         */
        private Double prefWidth;

        private Double prefWidthEm;

        private Double maxWidthEm;

        private Double minWidthEm;

        private boolean notHGrowable;

        WidgetColumn(){
        }

        public BaseUiWidget getWidget() {
            return widget;
        }

        public Double getPrefWidth() {
            return prefWidth;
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

        public boolean isNotHGrowable() {
            return notHGrowable;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            prefWidth=XHelper.readDouble(elm,"@pref-width");
            prefWidthEm=XHelper.readDouble(elm,"@pref-width-em");
            maxWidthEm=XHelper.readDouble(elm,"@max-width-em");
            minWidthEm=XHelper.readDouble(elm,"@min-width-em");
            notHGrowable=XHelper.readBoolean(elm,"@notHGrowable",notHGrowable);
            // Every child, acl, caption and help included, is read in turn; only non-null results
            // set the widget, and the last one wins.
            for(Element cElm:XmlUtil.getChildren(elm)){
                BaseUiWidget w = BaseUiWidget.read(cElm, res, callback);
                if(w!=null){
                    widget= w;
                }
            }
            // A column whose children give no widget fails the parse and names the column id.
            if(widget==null){
                throw Xeption.forDeveloper("no widget found for column {0}", getId());
            }

        }
    }


    /**
     * Column that shows a container instead of a widget, chosen by a container-ref id or an inline
     * container child.
     */
    public static class SuperColumn extends BaseColumn{

        private UiContainerReference payload;

        SuperColumn(){
        }

        public UiContainerReference getPayload() {
            return payload;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            Element childElm;
            // The base loop has already read acl, caption and help, but those children are offered
            // to BaseUiContainer.read too; any non-null container, or a container-ref, replaces
            // the earlier payload.
            for (Element cElm : XmlUtil.getChildren(elm)) {
                childElm= cElm;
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
                throw Xeption.forDeveloper("no payload found for column {0}", getId());
            }
        }
    }

    /**
     * Column that names its widget and model classes by string attributes; it runs no
     * required-child check, unlike the other two subtypes.
     */
    public static class CustomColumn extends BaseColumn{

        private String widgetClassName;

        private String modelClassName;

        CustomColumn(){
        }

        public String getWidgetClassName() {
            return widgetClassName;
        }

        public String getModelClassName() {
            return modelClassName;
        }

        @Override
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res, callback);
            widgetClassName=XHelper.readString(elm,"@widget-class");
            modelClassName=XHelper.readString(elm,"@model-class");
        }
    }


    /**
     * Created on the first model child and reused for later ones, so several model elements are
     * applied to the same object in order.
     */
    private UiModel model;

    private UiLabel placeholder;

    private boolean reorderable;

    private boolean extended;

    /**
     * Keyed by BaseColumn::getId; getColumns exposes it through asList.
     */
    private final ListWithInjections<BaseColumn> columns = new ListWithInjections<>(BaseColumn::getId);

    UiWidgetTableBox(){}

    public UiModel getModel() {
        return model;
    }

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    public boolean isExtended() {
        return extended;
    }

    public List<BaseColumn> getColumns() {
        return columns.asList();
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element childElm;
        for (Element cElm : XmlUtil.getChildren(elm)) {
            childElm=cElm;
            if ("model".equals(childElm.getTagName())) {
                if(model==null){
                    model=new UiModel();
                }
                model.fromXml(childElm);
            } else if ("placeholder".equals(childElm.getTagName())) {
                // A later placeholder element replaces an earlier one.
                placeholder = callback.getOrCreateLabel(childElm);
            } else {
                BaseColumn col;
                if ("column".equals(childElm.getTagName())) {
                    col = new WidgetColumn();
                } else if ("super-column".equals(childElm.getTagName())) {
                    col = new SuperColumn();
                } else if ("custom-column".equals(childElm.getTagName())) {
                    col = new CustomColumn();
                } else {
                    // Tags other than model, placeholder and the three column kinds are skipped
                    // without error.
                    continue;
                }
                // The column is parsed before it is added, so a column that throws is never placed
                // in the list.
                col.fromXml(childElm, res, callback);
                columns.addOrInject(col, XHelper.readString(childElm,"@insert-before"),
                        XHelper.readString(childElm,"@insert-after"));
            }
        }
        // Read after the loop; both flags pass their current value, false on a new object, to
        // readBoolean.
        reorderable=XHelper.readBoolean(elm,"@reorderable", reorderable);
        extended=XHelper.readBoolean(elm,"@extended", extended);
    }



}
