/*
 * Callback handed a Number2WordsConverterRegistry in order to configure it.
 */
package com.evtavan.xtrip.common.l10n.model;

public interface Number2WordsConverterRegistryConfigurator {
    void configure(Number2WordsConverterRegistry registry);
}
