/*
 * Adds no state or parsing of its own; UiWidgetMultiBase supplies both.
 */
package com.evtavan.xtrip.common.meta.ui;

public class UiWidgetMultiDateTimeBox extends UiWidgetMultiBase{

    UiWidgetMultiDateTimeBox(){}

}
