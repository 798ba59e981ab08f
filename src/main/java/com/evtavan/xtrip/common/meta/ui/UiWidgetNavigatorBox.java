/*
 * Navigator box settings read from XML: after the parent parse it takes optional placeholder and
 * caption labels, a reorderable flag, an optional style and one Variant per variant element, in
 * document order. Each Variant resolves its own acl, caption and a required payload, a reference
 * to a container given by id or built from an inline child. A variant with no payload, or a style
 * name outside the four known ones, aborts the whole parse with a developer Xeption.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public  class UiWidgetNavigatorBox extends BaseUiWidget{


    public static class Variant{

        private UiAclResource acl;

        private UiLabel caption;

        private UiContainerReference payload;

        Variant(){}

        public UiAclResource getAcl() {
            return acl;
        }

        public UiLabel getCaption() {
            return caption;
        }

        public UiContainerReference getPayload() {
            return payload;
        }


        /**
         * Children are checked in order, so a later acl, caption or payload replaces an earlier
         * one; any tag other than the three named ones is offered to BaseUiContainer.read, and
         * only a non-null container becomes the payload, referenced by its id.
         */
        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            Element childElm;
            for (Element cElm : XmlUtil.getChildren(elm)) {
                childElm = cElm;
                if ("acl".equals(childElm.getTagName())) {
                    acl = new UiAclResource();
                    acl.fromXml(childElm, res, callback);
                } else if ("caption".equals(childElm.getTagName())) {
                    caption = callback.getOrCreateLabel(childElm);
                }else if ("container-ref".equals(childElm.getTagName())) {
                    payload = new UiContainerReference(XHelper.readString(childElm,"@id"));
                } else {
                    BaseUiContainer ctr = BaseUiContainer.read(childElm, res, callback);
                    if (ctr != null) {
                        payload = new UiContainerReference(ctr.getId());
                    }
                }
            }
            // The payload is required, while acl and caption may stay null.
            if (payload == null) {
                throw Xeption.forDeveloper("no payload found for navigator variant");
            }
        }
    }


    public enum Style {
        COMPACT, EXPANDED, PLAIN_NAVIGATION, TREE_NAVIGATION;

        /**
         * Matching is exact and case-sensitive: compact gives COMPACT, but Compact or an unknown
         * name throws.
         */
        static Style decode(String styleName){
            if("compact".equals(styleName)){
                return COMPACT;
            }else if("expanded".equals(styleName)){
                return EXPANDED;
            }else if("plain-navigation".equals(styleName)){
                return PLAIN_NAVIGATION;
            }else if("tree-navigation".equals(styleName)){
                return TREE_NAVIGATION;
            }else{
                throw Xeption.forDeveloper("unknown navigator box style {0}", styleName);
            }
        }


    }


    private UiLabel placeholder;
    private UiLabel caption;
    private boolean reorderable;
    /**
     * Stays null when the style attribute is absent or blank.
     */
    private Style style;
    private final List<Variant> variants = new ArrayList<>();

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public UiLabel getCaption() {
        return caption;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Returns the live field, not a copy.
     */
    public List<Variant> getVariants() {
        return variants;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element phElm=XmlUtil.getElement(elm,"placeholder");
        if(phElm!=null){
            placeholder=callback.getOrCreateLabel(phElm);
        }
        phElm=XmlUtil.getElement(elm,"caption");
        if(phElm!=null){
            caption=callback.getOrCreateLabel(phElm);
        }
        reorderable=XHelper.readBoolean(elm,"@reorderable", reorderable);
        String st=XHelper.readString(elm,"@style");
        if(!TextUtil.isBlank(st)) {
            style=Style.decode(st);
        }
        // Variants are appended in document order, each fully parsed first, so a failing variant
        // stops the loop.
        for(Element varElm:XmlUtil.getElements(elm,"variant")){
            Variant variant=new Variant();
            variant.fromXml(varElm,res,callback);
            variants.add(variant);
        }
    }


}
