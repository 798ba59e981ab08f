/*
 * Checks that cloning a KeyBindings set with two entries, Ctrl+S for save and Ctrl+O for open,
 * gives a binding list with the same text form.
 */
package com.evtavan.xtrip.common.key.bindings;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.KeyStroke;

import org.junit.Test;

public class KeyBindingsTest {

    @Test
    public void cloneCopiesBindings() throws Exception {
        KeyBindings bindings = new KeyBindings("kb");
        for (String action : new String[]{"save", "open"}) {
            KeyBinding binding = new KeyBinding();
            binding.setActionId(action);
            binding.setKeyStroke(KeyStroke.getKeyStroke(action.equals("save") ? KeyEvent.VK_S : KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
            bindings.getKeyBindings().add(binding);
        }
        KeyBindings clone = (KeyBindings) bindings.clone(false, new HashMap<>());
        // Comparing the toString of both lists checks content and order, not that the binding
        // objects are distinct.
        assertEquals(bindings.getKeyBindings().toString(), clone.getKeyBindings().toString());
    }
}
