package com.evtavan.xtrip.common.l10n.model;

import java.util.Locale;

/**
 * Функциональный интерфейс, позволяющий получить строковое представление в заданной локали исходного объекта.
 *
 * @see LocaleHelper#toString(Object, Locale)
 * @see Locale
 */
public interface LocaleString {
    /**
     * Returns this object's text as rendered for the given locale.
     */
    String toString(Locale locale);
}
