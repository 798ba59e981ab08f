/*
 * Checked exception for an unknown currency code, which carries only a message.
 */
package com.evtavan.xtrip.common.l10n.model;

/**
 * Thrown by a {@link Number2WordsConverter} for a currency code it does not know.
 */
public class UnsupportedCurrencyException extends Exception {

    private static final long serialVersionUID = 5170386215467293518L;

    public UnsupportedCurrencyException(String message) {
        super(message);
    }
}
