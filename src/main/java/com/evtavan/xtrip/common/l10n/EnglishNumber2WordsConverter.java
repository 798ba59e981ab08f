/*
 * Spells numbers and money amounts in English, using ICU's rule-based spell-out format for the
 * words and a fixed table of currency names keyed by currency code. toCurrencyWords rounds an
 * amount to two decimals, splits it into a whole part and a two-digit fraction, and writes each
 * part followed by its unit name. Flags let it drop zero parts, spell the fraction or print it as
 * digits, and use short names. The table is filled once in a static initializer and shared by all
 * instances; each instance builds its own formatter.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.Number2WordsConverter;
import com.evtavan.xtrip.common.l10n.model.UnsupportedCurrencyException;
import com.ibm.icu.text.RuleBasedNumberFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EnglishNumber2WordsConverter implements Number2WordsConverter {

    private static final String SEPARATOR = " ";

    /**
     * getLocale reports this language-only locale; the formatter uses Locale("EN"), which Locale
     * normalizes to the same lower-case language.
     */
    private static final Locale locale = new Locale("en");

    /**
     * Filled once by the static initializer and only read afterwards, by getCurrencies and
     * toCurrencyWords.
     */
    private static final Map<String, CurrencyData> currencies = new HashMap<String, CurrencyData>();

    /**
     * Per-currency names: a short whole-unit name used for any count, singular and plural
     * whole-unit names, and short and full fraction names, each fraction name used for any count.
     */
    private static class CurrencyData {

        private final String decimalShortNameSingular;
        private final String decimalNameSingular;
        private final String decimalNamePlural;
        private final String fractionShortName;
        private final String fractionName;

        CurrencyData(String decimalShortNameSingular, String decimalNameSingular, String decimalNamePlural, String fractionShortName, String fractionName) {
            this.decimalShortNameSingular = decimalShortNameSingular;
            this.decimalNameSingular = decimalNameSingular;
            this.decimalNamePlural = decimalNamePlural;
            this.fractionShortName = fractionShortName;
            this.fractionName = fractionName;
        }

    }

    private final RuleBasedNumberFormat ruleBasedNumberFormat;

    static {
        initCurrencies();
    }

    public EnglishNumber2WordsConverter() {
        // SPELLOUT turns 11235 into "eleven thousand two hundred thirty-five", as the tests
        // expect.
        ruleBasedNumberFormat = new RuleBasedNumberFormat(new Locale("EN"), RuleBasedNumberFormat.SPELLOUT);
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * A currency put here is at once reported by getCurrencies and accepted by toCurrencyWords;
     * RUR and RUB carry identical data.
     */
    private static void initCurrencies() {
        currencies.put("BGN", new CurrencyData("lv.", "Bulgarian lev", "Bulgarian levs", "stotinki", "stotinki"));
        currencies.put("HRK", new CurrencyData("kn", "Croatian kuna", "Croatian kunas", "lp", "lipas"));
        currencies.put("BYR", new CurrencyData("rub.", "Belarusian ruble", "Belarusian rubles", "kop.", "kapeykas"));
        currencies.put("NOK", new CurrencyData("kr", "Norwegian krone", "Norwegian kroner", "øre", "øre"));
        currencies.put("LTL", new CurrencyData("Lt", "Lithuanian litas", "Lithuanian litai", "ct", "centai"));
        currencies.put("SEK", new CurrencyData("kr", "Swedish krona", "Swedish kronor", "öre", "öre"));
        currencies.put("TRY", new CurrencyData("l.", "Turkish lira", "Turkish liras", "k.", "Kuruş"));
        currencies.put("HUF", new CurrencyData("Ft", "Hungarian forint", "Hungarian forints", "f.", "fillér"));
        currencies.put("ZAR", new CurrencyData("R", "South African rand", "South African rand", "c", "Cent"));
        currencies.put("USD", new CurrencyData("$", "United States dollar", "United States dollars", "¢", "cents"));
        currencies.put("BRL", new CurrencyData("R$", "Brazilian real", "Brazilian reais", "c.", "centavos"));
        currencies.put("ISK", new CurrencyData("kr", "Icelandic króna", "Icelandic krónur", "e.", "eyrir"));
        currencies.put("CAD", new CurrencyData("$", "Canadian dollar", "Canadian dollars", "¢", "cents"));
        currencies.put("PLN", new CurrencyData("zł", "Polish złoty", "Polish złoty", "gr", "groszy"));
        currencies.put("CZK", new CurrencyData("Kč", "Czech koruna", "Czech korunas", "h", "haléř"));
        currencies.put("MKD", new CurrencyData("ден", "Macedonian denar", "Macedonian denari", "deni", "deni"));
        currencies.put("EUR", new CurrencyData("€", "Euro", "Euros", "c", "cent"));
        currencies.put("CHF", new CurrencyData("Fr", "Swiss franc", "Swiss francs", "centimes", "centimes"));
        currencies.put("ROL", new CurrencyData("leu", "Romanian leu", "Romanian lei", "bani", "bani"));
        currencies.put("DKK", new CurrencyData("kr.", "Danish krone", "Danish kroner", "øre", "øre"));
        currencies.put("RUR", new CurrencyData("rub.", "Russian Ruble", "Russian Rubles", "kop.", "kopecks"));
        currencies.put("RUB", new CurrencyData("rub.", "Russian Ruble", "Russian Rubles", "kop.", "kopecks"));
        currencies.put("AUD", new CurrencyData("A$", "Australian dollar", "Australian dollars", "c", "cent"));
        currencies.put("ALL", new CurrencyData("L", "Albanian lek", "Albanian lekë", "qindarkë", "qindarkë"));
        currencies.put("UAH", new CurrencyData("hrn", "Ukrainian hryvnia", "Ukrainian hryvni", "kop.", "kopiyky"));
        currencies.put("JPY", new CurrencyData("¥", "Japanese yen", "Japanese yen", "sen", "sen"));
        currencies.put("KZT", new CurrencyData("tg", "Kazakhstani tenge", "Kazakhstani tenge", "tiyn", "tiyn"));

    }

    @Override
    public Set<String> getCurrencies() {
        // A read-only view of the live key set, not a snapshot.
        return Collections.unmodifiableSet(currencies.keySet());
    }

    @Override
    public String toNumberWords(BigDecimal num) {
        // toCurrencyWords passes only whole numbers here; any other input goes to ICU's spell-out
        // rules as given.
        return ruleBasedNumberFormat.format(num);
    }

    @Override
    public String toCurrencyWords(BigDecimal amount, String currency,
                                  boolean ignoreZeroDecimal, boolean ignoreZeroFraction, boolean convertFraction)
            throws UnsupportedCurrencyException {
        // Uses full names, since shortName is fixed to false.
        return toCurrencyWords(amount, currency, ignoreZeroDecimal, ignoreZeroFraction, convertFraction, false);
    }

    @Override
    public String toCurrencyWords(BigDecimal amount, String currency,
                                  boolean ignoreZeroDecimal, boolean ignoreZeroFraction, boolean convertFraction, boolean shortName)
            throws UnsupportedCurrencyException {
        if (amount == null)
            throw new IllegalArgumentException("Amount is null");
        if (currency == null)
            throw new IllegalArgumentException("Currency is null");
        // Checking membership first guarantees that currencyData below is never null.
        if (!getCurrencies().contains(currency))
            throw new UnsupportedCurrencyException(String.format("Currency %s is not supported", currency));

        CurrencyData currencyData = currencies.get(currency);

        StringBuilder currencyWords = new StringBuilder();
        BigDecimal decimal;
        BigDecimal fraction;

        // Scale 2 with toPlainString always yields exactly one dot and two fraction digits, e.g.
        // 11.516 rounds to "11.52" and splits into "11" and "52". The sign stays on the whole
        // part: -1.25 splits into -1 and 25.
        String[] entries = amount.setScale(2, RoundingMode.HALF_UP).toPlainString().split("\\.");
        decimal = new BigDecimal(entries[0]);
        fraction = new BigDecimal(entries[1]);

        // The whole part is written unless it is zero and ignoreZeroDecimal is set; 0.52 with that
        // flag yields only the fraction phrase.
        if (!ignoreZeroDecimal || decimal.compareTo(BigDecimal.ZERO) != 0) {
            String words = toNumberWords(decimal);
            currencyWords.append(words);
            currencyWords.append(SEPARATOR);
            if (shortName) {
                currencyWords.append(currencyData.decimalShortNameSingular);
            } else if (decimal.intValue() == 1) {
                currencyWords.append(currencyData.decimalNameSingular);
            } else {
                currencyWords.append(currencyData.decimalNamePlural);
            }
        }

        // The fraction follows the same drop-when-zero rule. The separator is added only after a
        // whole part, so a fraction-only result has no leading space.
        if (!ignoreZeroFraction || fraction.compareTo(BigDecimal.ZERO) != 0) {
            String words = toNumberWords(fraction);
            if (currencyWords.length() > 0)
                currencyWords.append(SEPARATOR);
            // With convertFraction, 52 is spelled as words; otherwise %02d prints digits padded to
            // two places, so 5 becomes "05" and 0 becomes "00".
            if (convertFraction)
                currencyWords.append(words);
            else
                currencyWords.append(String.format("%02d", fraction.intValue()));
            currencyWords.append(SEPARATOR);
            // A null short fraction name falls back to the full name; every entry in the current
            // table sets both names.
            if (shortName && null != currencyData.fractionShortName)
                currencyWords.append(currencyData.fractionShortName);
            else
                currencyWords.append(currencyData.fractionName);
        }

        // A zero amount with both ignore flags set yields an empty string.
        return currencyWords.toString();
    }

}
