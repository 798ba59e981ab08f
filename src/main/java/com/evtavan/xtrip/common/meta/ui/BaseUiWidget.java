/*
 * Base for UI widgets, whose static read turns an XML element into a concrete widget by tag name
 * and fills it through the callback-aware fromXml. Most tags get a new instance on each call.
 * Navigator-box, table-box, big-table-box and data-view instead fetch theirs from
 * callback.getOrCreateWidget by the element's id, so those widgets may be reused and filled again.
 * A tag not in the chain yields null. The base fromXml reads only the not-editable flag and the
 * field-name label, and subclasses can override it to read more.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public abstract class BaseUiWidget implements UiElement {

    /**
     * Tags are compared exactly and case-sensitively against getTagName, so a prefixed or
     * differently cased tag falls through to null. Each branch constructs or fetches the widget
     * before calling fromXml, so fromXml always runs on an instance of the matching class.
     */
    static BaseUiWidget read(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        if ("info-box".equals(elm.getTagName())) {
            // A fresh instance each time, so two elements with this tag never share a widget.
            UiWidgetInfoBox result = new UiWidgetInfoBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("action-box".equals(elm.getTagName())) {
            UiWidgetActionBox result = new UiWidgetActionBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("text-box".equals(elm.getTagName())) {
            UiWidgetTextBox result = new UiWidgetTextBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("password-text-box".equals(elm.getTagName())) {
            UiWidgetPasswordTextBox result = new UiWidgetPasswordTextBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("text-area".equals(elm.getTagName())) {
            UiWidgetTextArea result = new UiWidgetTextArea();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("check-box".equals(elm.getTagName())) {
            UiWidgetCheckBox result = new UiWidgetCheckBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("value-box".equals(elm.getTagName())) {
            UiWidgetValueBox result = new UiWidgetValueBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("values-box".equals(elm.getTagName())) {
            UiWidgetValuesBox result = new UiWidgetValuesBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("combo-box".equals(elm.getTagName())) {
            UiWidgetComboBox result = new UiWidgetComboBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("radio-box".equals(elm.getTagName())) {
            UiWidgetRadioBox result = new UiWidgetRadioBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("entity-box".equals(elm.getTagName())) {
            UiWidgetEntityBox result = new UiWidgetEntityBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("nested-entity-box".equals(elm.getTagName())) {
            UiWidgetNestedEntityBox result = new UiWidgetNestedEntityBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("dict-box".equals(elm.getTagName())) {
            UiWidgetDictBox result = new UiWidgetDictBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("enum-box".equals(elm.getTagName())) {
            UiWidgetEnumBox result = new UiWidgetEnumBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("key-value-box".equals(elm.getTagName())) {
            UiWidgetKeyValueBox result = new UiWidgetKeyValueBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-lingual-box".equals(elm.getTagName())) {
            UiWidgetMultiLingualBox result = new UiWidgetMultiLingualBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("historical-value-box".equals(elm.getTagName())) {
            UiWidgetHistoricalValueBox result = new UiWidgetHistoricalValueBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("popup-box".equals(elm.getTagName())) {
            UiWidgetPopupBox result = new UiWidgetPopupBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("file-chooser-box".equals(elm.getTagName())) {
            UiWidgetFileChooserBox result = new UiWidgetFileChooserBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("groups-box".equals(elm.getTagName())) {
            UiWidgetGroupsBox result = new UiWidgetGroupsBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("navigator-box".equals(elm.getTagName())) {
            // The id is read here only to look the widget up. When the callback returns an
            // existing instance, fromXml runs on it again, and the base part overwrites only what
            // the new element supplies.
            UiWidgetNavigatorBox result = callback.getOrCreateWidget(XHelper.readString(elm, "@id"), UiWidgetNavigatorBox::new);
            result.fromXml(elm, res, callback);
            return result;
        } else if ("table-box".equals(elm.getTagName())) {
            UiWidgetTableBox result = callback.getOrCreateWidget(XHelper.readString(elm, "@id"), UiWidgetTableBox::new);
            result.fromXml(elm, res, callback);
            return result;
        } else if ("big-table-box".equals(elm.getTagName())) {
            UiWidgetBigTableBox result = callback.getOrCreateWidget(XHelper.readString(elm, "@id"), UiWidgetBigTableBox::new);
            result.fromXml(elm, res, callback);
            return result;
        } else if ("data-view".equals(elm.getTagName())) {
            UiWidgetDataView result = callback.getOrCreateWidget(XHelper.readString(elm, "@id"), UiWidgetDataView::new);
            result.fromXml(elm, res, callback);
            return result;
        } else if ("image-box".equals(elm.getTagName())) {
            // From here on, widgets are again built fresh for each element.
            UiWidgetImageBox result = new UiWidgetImageBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("rich-content-box".equals(elm.getTagName())) {
            UiWidgetRichContentBox result = new UiWidgetRichContentBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-text-box".equals(elm.getTagName())) {
            // The multi boxes are separate classes from their single-value counterparts, and each
            // is selected by its own tag.
            UiWidgetMultiTextBox result = new UiWidgetMultiTextBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-date-box".equals(elm.getTagName())) {
            UiWidgetMultiDateBox result = new UiWidgetMultiDateBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-date-time-box".equals(elm.getTagName())) {
            UiWidgetMultiDateTimeBox result = new UiWidgetMultiDateTimeBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-combo-box".equals(elm.getTagName())) {
            UiWidgetMultiComboBox result = new UiWidgetMultiComboBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-entity-box".equals(elm.getTagName())) {
            UiWidgetMultiEntityBox result = new UiWidgetMultiEntityBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("multi-dict-box".equals(elm.getTagName())) {
            UiWidgetMultiDictBox result = new UiWidgetMultiDictBox();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("custom-widget".equals(elm.getTagName())) {
            UiWidgetCustom result = new UiWidgetCustom();
            result.fromXml(elm, res, callback);
            return result;
        } else if ("metadata-widget".equals(elm.getTagName())) {
            UiWidgetMetadata result = new UiWidgetMetadata();
            result.fromXml(elm, res, callback);
            return result;
        }
        // Returned for any unrecognised tag; no exception is raised, so callers must handle the
        // null themselves.
        return null;
    }

    /**
     * Null until an element carries a not-editable attribute; an element without the attribute
     * leaves any earlier value unchanged.
     */
    private Boolean notEditable;
    /**
     * Obtained from the callback rather than built here, so the callback decides whether an
     * existing label is reused.
     */
    private UiLabel fieldName;

    public Boolean getNotEditable() {
        return notEditable;
    }

    public UiLabel getFieldName() {
        return fieldName;
    }

    /**
     * Reads no id or resources and calls no super method, since this class implements UiElement
     * directly rather than extending BaseUiMetaElement.
     */
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        // Assigned only when readBoolean returns non-null, so rereading a shared widget from an
        // element without the attribute keeps its previous setting.
        Boolean localNotEditable = XHelper.readBoolean(elm, "@not-editable");
        if (localNotEditable != null) {
            notEditable = localNotEditable;
        }
        // A field-name child replaces the label; without one, the current label stays.
        Element nameElm = XmlUtil.getElement(elm, "field-name");
        if (nameElm != null) {
            fieldName = callback.getOrCreateLabel(nameElm);
        }
    }
}
