/*
 * Reads a file-chooser widget, whose only own setting is a mode decoded from the mode attribute
 * after the base widget attributes. The mode selects saving, opening one file, opening several, or
 * choosing a directory.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * File chooser entry box.
 */
public class UiWidgetFileChooserBox extends BaseUiWidget {

    public enum Mode {
        SAVE,
        OPEN_SINGLE,
        OPEN_MULTIPLE,
        CHOOSE_DIRECTORY;

        /**
         * Exact match of the hyphenated value, e.g. "open-multiple" gives OPEN_MULTIPLE. Any other
         * value, including null, throws instead of returning null.
         */
        static Mode decode(String str) {
            if ("save".equals(str))
                return SAVE;
            if ("open-single".equals(str))
                return OPEN_SINGLE;
            if ("open-multiple".equals(str))
                return OPEN_MULTIPLE;
            if ("choose-directory".equals(str))
                return CHOOSE_DIRECTORY;
            throw Xeption.forDeveloper("unknown file chooser box mode {0}", str);
        }
    }

    private Mode mode;

    UiWidgetFileChooserBox() {
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // The mode is mandatory in effect: a missing or unknown attribute makes decode throw, so a
        // parsed widget always has a mode.
        mode = Mode.decode(XHelper.readString(elm, "@mode"));
    }
}
