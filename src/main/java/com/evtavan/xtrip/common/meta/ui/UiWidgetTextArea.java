/*
 * Multi-line text box settings: after the shared placeholder parse it reads a line count from the
 * lines attribute, where LINES_AUTO, Integer.MAX_VALUE, stands for an automatic height; a blank or
 * absent attribute leaves it at LINES_AUTO.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetTextArea extends UiWidgetTextBase{

    public static final int LINES_AUTO=Integer.MAX_VALUE;

    private int lines=LINES_AUTO;

    UiWidgetTextArea(){}

    public int getLines() {
        return lines;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        String linesValue=XHelper.readString(elm,"@lines");
        if(!TextUtil.isBlank(linesValue)) {
            if("auto".equals(linesValue)){
                lines=Integer.MAX_VALUE;
            }
            else {
                int parsed=Integer.parseInt(linesValue);
                // Values below 1 become LINES_AUTO: 0 or -3 give MAX_VALUE, 5 stays 5; a
                // non-numeric value makes parseInt throw NumberFormatException.
                lines=parsed<1?Integer.MAX_VALUE:parsed;
            }
        }

    }
}
