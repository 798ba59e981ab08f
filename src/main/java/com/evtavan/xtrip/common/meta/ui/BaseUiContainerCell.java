/*
 * Base for container cells, which add column and row spans read from attributes after the base
 * fields. readSpan maps a blank value to 1, the word remaining to SPAN_REMAINING, and any number
 * below 1 up to 1; for example, 0 or -3 give 1 and 4 gives 4.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public abstract class BaseUiContainerCell extends BaseUiContainerItem {

    public final static int SPAN_REMAINING = Integer.MAX_VALUE;

    private static int readSpan(Element elm, String tagName) {
        String value = XHelper.readString(elm, tagName);
        if (TextUtil.isBlank(value)) {
            return 1;
        }
        if ("remaining".equals(value)) {
            return Integer.MAX_VALUE;
        }
        // A value that is neither blank, nor remaining, nor an integer makes parseInt throw
        // NumberFormatException, which is not caught here.
        int result = Integer.parseInt(value);
        return result < 1 ? 1 : result;
    }

    private int columnSpan;
    private int rowSpan;

    BaseUiContainerCell(String ownerId) {
        super(ownerId);
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // Only the callback overload below reads a cell.
        throw new UnsupportedOperationException();
    }

    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res);
        columnSpan = readSpan(elm, "@column-span");
        rowSpan = readSpan(elm, "@row-span");
    }
}
