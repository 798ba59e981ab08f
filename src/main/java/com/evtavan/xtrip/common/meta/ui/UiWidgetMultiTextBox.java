/*
 * Adds no state or parsing; UiWidgetMultiBase supplies both.
 */
package com.evtavan.xtrip.common.meta.ui;

public class UiWidgetMultiTextBox extends UiWidgetMultiBase{

    UiWidgetMultiTextBox(){}


}
