/*
 * Reads a container of cards from XML. fromXml lets the base container read its own part, then
 * collects property fields and card elements. Each card goes into an injection list keyed by card
 * id, so its insert-before and insert-after attributes can place it among cards already read. A
 * card's content is a single payload: a container reference, either named directly or read inline
 * and referenced by its id, or else a widget. getCards resolves the order on its first call and
 * fixes it.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class UiCardsContainer extends BaseUiContainer {


    private final List<UiModel.Field> properties = new ArrayList<>();

    private final ListWithInjections<Card> cards = new ListWithInjections<>(BaseMetaElement::getId);

    UiCardsContainer() {
    }

    public List<UiModel.Field> getProperties() {
        return properties;
    }

    /**
     * The first call freezes the card list, so a later fromXml that adds cards would throw
     * IllegalStateException.
     */
    public List<Card> getCards() {
        return cards.asList();
    }

    @Override
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        for (Element child : XmlUtil.getElements(elm, "property")) {
            UiModel.Field field = new UiModel.Field();
            field.fromXml(child);
            properties.add(field);
        }
        for (Element child : XmlUtil.getElements(elm, "card")) {
            Card card = new Card(getId());
            card.fromXml(child, res, callback);
            cards.addOrInject(card, XHelper.readString(child, "@insert-before"), XHelper.readString(child, "@insert-after"));
        }
    }


    public enum Style {


        STATIC,


        EXPANDED,


        COLLAPSED;

        /**
         * Matching is exact and case-sensitive on the lowercase names; any other value, such as
         * "Static", throws a developer Xeption.
         */
        static Style decode(String value) {
            if ("static".equals(value)) {
                return STATIC;
            } else if ("expanded".equals(value)) {
                return EXPANDED;
            } else if ("collapsed".equals(value)) {
                return COLLAPSED;
            }
            throw Xeption.forDeveloper("unknown card style {0}", value);
        }
    }


    public static class Card extends BaseUiContainerItem {


        private Style style;

        private boolean hidden;

        private UiLabel caption;

        private UiLabel help;

        private UiElement payload;

        Card(String ownerId) {
            super(ownerId);
        }

        public Style getStyle() {
            // A missing or blank style attribute leaves the field null, which reads as STATIC.
            return (style == null) ? Style.STATIC : style;
        }

        public boolean isHidden() {
            return hidden;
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

        /**
         * The two-argument form is blocked so that cards are only read with a processing callback.
         * The three-argument version reaches the base implementation directly through super, which
         * this override does not intercept.
         */
        @Override
        protected void fromXml(Element elm, Resources res) {
            throw new UnsupportedOperationException();
        }

        void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
            super.fromXml(elm, res);
            String st = XHelper.readString(elm, "@style");
            if (!TextUtil.isBlank(st)) {
                style = Style.decode(st);
            }
            hidden = XHelper.readBoolean(elm, "@hidden", false);
            // Each payload-bearing child overwrites payload, so with several such children the
            // last one wins. An inline container is read with the same callback, and only its id
            // is kept as a reference; an acl child always replaces any earlier acl with a new
            // instance.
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
                throw Xeption.forDeveloper("no payload found for card {0}", getId());
            }
        }
    }
}
