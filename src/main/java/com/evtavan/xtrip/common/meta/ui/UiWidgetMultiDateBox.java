/*
 * Adds no state or parsing; everything comes from UiWidgetMultiBase.
 */
package com.evtavan.xtrip.common.meta.ui;

public class UiWidgetMultiDateBox extends UiWidgetMultiBase{

    UiWidgetMultiDateBox(){}
}
