/*
 * Fills a number-to-words converter registry with two converters, the Russian one first and then
 * the English one, each created fresh whenever configure runs.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.Number2WordsConverterRegistry;
import com.evtavan.xtrip.common.l10n.model.Number2WordsConverterRegistryConfigurator;

public class RussiaNumber2WordsConverterRegistryConfigurator implements Number2WordsConverterRegistryConfigurator {
    @Override
    public void configure(Number2WordsConverterRegistry registry) {
        registry.registerConverter(new RussiaNumber2WordsConverter());
        registry.registerConverter(new EnglishNumber2WordsConverter());
    }
}
