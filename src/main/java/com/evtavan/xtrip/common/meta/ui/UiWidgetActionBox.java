/*
 * Declares a widget type that adds nothing to BaseUiWidget; its package-private constructor limits
 * creation to this package.
 */
package com.evtavan.xtrip.common.meta.ui;

/**
 * Action box; it reads only what every widget reads.
 */
public class UiWidgetActionBox extends BaseUiWidget {

    UiWidgetActionBox() {
    }
}
