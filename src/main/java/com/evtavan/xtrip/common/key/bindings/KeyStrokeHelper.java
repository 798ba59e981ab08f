/*
 * Static helpers for Swing key strokes: spotting modifier-only key codes, building a readable
 * label, and comparing two strokes by key code and modifier mask only.
 */
package com.evtavan.xtrip.common.key.bindings;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class KeyStrokeHelper {

    /**
     * True only for the Control, Alt, Shift, AltGraph and Meta key codes, so a bare modifier press
     * can be told apart from a full key.
     */
    public static boolean isModifiersKeyCode(int keyCode) {
        return keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT
                || keyCode == KeyEvent.VK_SHIFT
                || keyCode == KeyEvent.VK_ALT_GRAPH
                || keyCode == KeyEvent.VK_META;
    }

    public static String toString(KeyStroke keyStroke) {
        StringBuilder keyStrokeString = new StringBuilder();
        // The label is modifier text, then "+", then the key text. With no modifiers only the key
        // text remains, e.g. VK_A gives "A".
        if (keyStroke.getModifiers() > 0)
            keyStrokeString.append(InputEvent.getModifiersExText(keyStroke.getModifiers()));
        if (keyStrokeString.length() > 0)
            keyStrokeString.append("+");
        keyStrokeString.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
        return keyStrokeString.toString();
    }

    /**
     * Two nulls are equal. Only modifiers and key code are compared, so strokes that differ only
     * in key char or release flag still match.
     */
    public static boolean equals(KeyStroke keyStroke1, KeyStroke keyStroke2) {
        if (keyStroke1 == null && keyStroke2 == null)
            return true;
        if (keyStroke1 == null || keyStroke2 == null)
            return false;
        return (keyStroke1.getModifiers() == keyStroke2.getModifiers() && keyStroke1.getKeyCode() == keyStroke2.getKeyCode());
    }
}
