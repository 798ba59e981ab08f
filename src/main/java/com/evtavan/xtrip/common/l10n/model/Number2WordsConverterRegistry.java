/*
 * Keeps number-to-words converters indexed by normalized locale and then by currency code, and
 * answers support queries and lookups against that index. Registration and lookup both pass the
 * locale through LocaleUtil.createNormalizedLocale, so they agree on keys. Every method takes the
 * same fair lock.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.LocaleUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Number2WordsConverterRegistry {

     private final transient Logger log = LoggerFactory.getLogger(getClass());
     private final ReentrantLock lock = new ReentrantLock(true);
     private final static Map<Locale, Map<String, Number2WordsConverter>> converters = new HashMap<>();

    public boolean isSupportedLocale(Locale locale) {
        lock.lock();
        try {
            return converters.containsKey(LocaleUtil.createNormalizedLocale(locale));
        } finally {
            lock.unlock();
        }
    }

    public boolean isSupportedCurrency(Locale locale, String currency) {
        lock.lock();
        try {
            Locale normalized = LocaleUtil.createNormalizedLocale(locale);
            // Both levels must match: an unknown locale gives false without consulting any
            // currency map.
            return converters.containsKey(normalized) && converters.get(normalized).containsKey(currency);
        } finally {
            lock.unlock();
        }
    }

    public void registerConverter(Number2WordsConverter converter) {
        lock.lock();
        try {
            Locale locale = LocaleUtil.createNormalizedLocale(converter.getLocale());
            Map<String, Number2WordsConverter> map = converters.get(locale);
            if (map == null) {
                // The per-locale map is created on the first registration for that locale.
                converters.put(locale, map=new HashMap<>());
            }
            for (String currency : converter.getCurrencies()) {
                // The first converter registered for a locale and currency is kept; a later one
                // for the same pair is only logged, though its other currencies may still be
                // added.
                if (map.containsKey(currency)) {
                    log.warn(String.format("converter %s for locale %s and currency %s already registered",
                            converter, locale, currency));
                } else {
                    map.put(currency, converter);
                    log.info(String.format("registered converter %s for locale %s and currency %s",
                            converter, locale, currency));
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public Number2WordsConverter findConverter(Locale locale, String currency) {
        lock.lock();
        try {
            // Returns null when either the locale or the currency has no converter.
            return converters.containsKey(LocaleUtil.createNormalizedLocale(locale))
                    ? converters.get(LocaleUtil.createNormalizedLocale(locale)).get(currency) : null;
        } finally {
            lock.unlock();
        }
    }
}
