package com.evtavan.xtrip.common.l10n.model;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

/**
 * Конвертер чисел и денежных сумм в текстовое представление.
 */
public interface Number2WordsConverter {

    /**
     * The registry normalises this locale and files the converter's currencies under it. A
     * currency already taken by an earlier converter for the same normalised locale is skipped
     * with a warning.
     */
    Locale getLocale();

    /**
     * Возвращает поддерживаемые конвертером коды валют (в верхнем регистре, как регистрируется в {@link Currency}).
     */
    Set<String> getCurrencies();

    /**
     * Конвертирует число в символьное представление
     * @param number число
     * @return текстовое представление числа
     */
    String toNumberWords(BigDecimal number);

    /**
     * Конвертирует число в сумму в символьном виде
     * @param amount число;
     * @param currency код валюты (в верхнем регистре, как регистрируется в {@link Currency#getCurrencyCode()});
     * @param capitalize если true, то всё даётся с первой прописной (это важно для русского языка)
     * @param decimalFraction true - если дробная часть выводится цифрами, и false, если под шаблон
     * @param shortCurrencyName true - короткий вариант названия валюты(рубли, копейки), false - полный (рубль Российской Федерации, копейки, русский эквивалент исходя из номинала ЦБ РФ)
     * @return  сформированная строка
     * @throws UnsupportedCurrencyException не поддерживаемая валюта
     */
    String toCurrencyWords(BigDecimal amount, String currency, boolean capitalize, boolean decimalFraction, boolean shortCurrencyName)
        throws UnsupportedCurrencyException;

    /**
     * Конвертирует число в сумму в символьном виде.
     * @param amount число;
     * @param currency код валюты (в верхнем регистре, как регистрируется в {@link Currency#getCurrencyCode()});
     * @param capitalize если true, то всё даётся с первой прописной (это важно для русского языка)
     * @param decimalFraction true - если дробная часть выводится цифрами, и false, если под шаблон
     * @param shortCurrencyName true - короткий вариант названия валюты(рубли, копейки), false - полный (рубль Российской Федерации, копейки, русский эквивалент исходя из номинала ЦБ РФ)
     * @param fixCurrencyKey true - исправляет падеж для главной валюты, если в строке один символ или два символа и последний = “1”
     * @return  сформированная строка
     * @throws UnsupportedCurrencyException не поддерживаемая валюта
     */
    String toCurrencyWords(BigDecimal amount, String currency, boolean capitalize, boolean decimalFraction, boolean shortCurrencyName, boolean fixCurrencyKey)
        throws UnsupportedCurrencyException;
}
