/*
 * Image widget with no settings of its own beyond those of the base widget.
 */
package com.evtavan.xtrip.common.meta.ui;

/**
 * Image.
 */
public class UiWidgetImageBox extends BaseUiWidget {

    UiWidgetImageBox() {
    }
}
