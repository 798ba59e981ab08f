/*
 * Spells BigDecimal numbers and money amounts out as Russian words for a fixed table of currency
 * codes. A static table maps each code to a CurrencyData holding the grammatical gender and three
 * declined name forms of the whole unit and of the hundredth unit, plus optional abbreviations.
 * toNumberWords spells only the integer part. toCurrencyWords rounds to two decimals, splits the
 * amount into whole and fractional parts, and spells each through the inherited convertNumber,
 * whose returned declension picks which stored name form follows the number. The table is filled
 * once in the static initializer and only read afterwards.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.Number2WordsConverter;
import com.evtavan.xtrip.common.l10n.model.UnsupportedCurrencyException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RussiaNumber2WordsConverter extends RussianNumberConverter implements Number2WordsConverter {

    /**
     * Word for zero: returned when toNumberWords sees a zero integer part, and substituted in
     * toCurrencyWords when convertNumber gives no words.
     */
    private static final String ZERO = "ноль";
    /**
     * Locale reported by getLocale; it carries only the language code "ru".
     */
    private static final Locale locale = new Locale("ru");
    /**
     * Keyed by currency code and written only in the static block below, so after class
     * initialisation this class only reads it, and callers get it only through an unmodifiable
     * view.
     */
    private static final Map<String, CurrencyData> currencies = new HashMap  <String, CurrencyData>();
    static {
        // Each entry gives the whole-unit gender and names, then the hundredth-unit gender and
        // names. Every name array lists three forms in Declension FIRST, SECOND, THIRD order, for
        // example "рубль", "рубля", "рублей" for RUB. Where a word does not change, as with
        // "евро", the same string fills all three slots.
        currencies.put("ALL", new CurrencyData(Gender.MASCULINE, new String[]{"лек", "лека", "леков"}, Gender.FEMININE, new String[]{"киндарка", "киндарки", "киндарок"}));
        currencies.put("AUD", new CurrencyData(Gender.MASCULINE, new String[]{"австралийский доллар", "австралийских доллара", "австралийских долларов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("BGN", new CurrencyData(Gender.MASCULINE, new String[]{"лев", "лева", "левов"}, Gender.FEMININE, new String[]{"стотинка", "стотинки", "стотинок"}));
        currencies.put("BRL", new CurrencyData(Gender.MASCULINE, new String[]{"бразильский реал", "бразильских реала", "бразильских реалов"}, Gender.MASCULINE, new String[]{"сентаво", "сентаво", "сентаво"}));
        currencies.put("BYR", new CurrencyData(Gender.MASCULINE, new String[]{"белорусский рубль", "белорусских рубля", "белорусских рублей"}, Gender.FEMININE, new String[]{"копейка", "копейки", "копеек"}));
        currencies.put("CAD", new CurrencyData(Gender.MASCULINE, new String[]{"канадский доллар", "канадских доллара", "канадских долларов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("CHF", new CurrencyData(Gender.MASCULINE, new String[]{"швейцарский франк", "швейцарских франка", "швейцарских франков"}, Gender.MASCULINE, new String[]{"сантим", "сантима", "сантимов"}));
        currencies.put("CYP", new CurrencyData(Gender.MASCULINE, new String[]{"кипрский фунт", "кипрских фунта", "кипрских фунтов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("CZK", new CurrencyData(Gender.FEMININE, new String[]{"чешская крона", "чешских кроны", "чешских крон"}, Gender.MASCULINE, new String[]{"галирж", "галиржа", "галиржей"}));
        currencies.put("DKK", new CurrencyData(Gender.FEMININE, new String[]{"датская крона", "датских кроны", "датских крон"}, Gender.MASCULINE, new String[]{"эре", "эре", "эре"}));
        currencies.put("EEK", new CurrencyData(Gender.FEMININE, new String[]{"эстонская крона", "эстонских кроны", "эстонских крон"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("EUR", new CurrencyData(Gender.MASCULINE, new String[]{"евро", "евро", "евро"}, Gender.MASCULINE, new String[]{"евроцент", "евроцента", "евроцентов"}));
        currencies.put("GBP", new CurrencyData(Gender.MASCULINE, new String[]{"фунт стерлингов", "фунта стерлингов", "фунтов стерлингов"}, Gender.MASCULINE, new String[]{"пенс", "пенса", "пенсов"}));
        currencies.put("HKD", new CurrencyData(Gender.MASCULINE, new String[]{"гонконгский доллар", "гонконгских доллара", "гонконгских долларов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("HRK", new CurrencyData(Gender.FEMININE, new String[]{"хорватская куна", "хорватских куны", "хорватских кун"}, Gender.FEMININE, new String[]{"липа", "липы", "лип"}));
        currencies.put("HUF", new CurrencyData(Gender.MASCULINE, new String[]{"венгерский форинт", "венгерских форинта", "венгерских форинтов"}, Gender.MASCULINE, new String[]{"филлер", "филлера", "филлеров"}));
        currencies.put("ISK", new CurrencyData(Gender.FEMININE, new String[]{"исландская крона", "исландских кроны", "исландских крон"}, Gender.MASCULINE, new String[]{"эре", "эре", "эре"}));
        currencies.put("JPY", new CurrencyData(Gender.FEMININE, new String[]{"иена", "иены", "иен"}, Gender.FEMININE, new String[]{"сена", "сены", "сен"}));
        currencies.put("LTL", new CurrencyData(Gender.MASCULINE, new String[]{"лит", "лита", "литов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("LVL", new CurrencyData(Gender.MASCULINE, new String[]{"лат", "лата", "латов"}, Gender.MASCULINE, new String[]{"сантим", "сантима", "сантимов"}));
        currencies.put("MKD", new CurrencyData(Gender.MASCULINE, new String[]{"македонский динар", "македонских динара", "македонских динаров"}, Gender.MASCULINE, new String[]{"дени", "дени", "дени"}));
        currencies.put("MTL", new CurrencyData(Gender.FEMININE, new String[]{"мальтийская лира", "мальтийских лиры", "мальтийских лир"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("NOK", new CurrencyData(Gender.FEMININE, new String[]{"норвежская крона", "норвежских кроны", "норвежских крон"}, Gender.NEUTER, new String[]{"эре", "эре", "эре"}));
        currencies.put("PLN", new CurrencyData(Gender.MASCULINE, new String[]{"злотый" ,"злотых", "злотых"}, Gender.MASCULINE, new String[]{"грош", "гроша", "грошей"}));
        currencies.put("ROL", new CurrencyData(Gender.MASCULINE, new String[]{"румынский лей","румынских лей", "румынских лей"}, Gender.MASCULINE, new String[]{"бань", "бани", "баней"}));
        // RUB is the only entry built with the six-argument constructor, so it is the only
        // currency for which a shortName request yields abbreviations. For every other code the
        // short-name fields stay null and the full declined names are written.
        currencies.put("RUB", new CurrencyData(Gender.MASCULINE, new String[]{"рубль", "рубля", "рублей"},     "руб.", Gender.FEMININE, new String[]{"копейка", "копейки", "копеек"}, "коп."));
        currencies.put("RUR", new CurrencyData(Gender.MASCULINE, new String[]{"российский рубль", "российских рубля", "российских рублей"}, Gender.FEMININE, new String[]{"копейка", "копейки", "копеек"}));
        currencies.put("SEK", new CurrencyData(Gender.FEMININE, new String[]{"шведская крона", "шведских кроны", "шведских крон"}, Gender.MASCULINE, new String[]{"эре", "эре", "эре"}));
        currencies.put("SIT", new CurrencyData(Gender.MASCULINE, new String[]{"словенский толар", "словенских толара", "словенских толаров"}, Gender.FEMININE, new String[]{"стотина", "стотины", "стотин"}));
        currencies.put("SKK", new CurrencyData(Gender.FEMININE, new String[]{"словацкая крона", "словацких кроны", "словацких крон"}, Gender.MASCULINE, new String[]{"геллер", "геллера", "геллеров"}));
        currencies.put("TRY", new CurrencyData(Gender.FEMININE, new String[]{"турецкая лира", "турецких лиры", "турецких лир"}, Gender.MASCULINE, new String[]{"пиастр", "пиастра", "пиастров"}));
        currencies.put("UAH", new CurrencyData(Gender.FEMININE, new String[]{"гривна", "гривны", "гривен"}, Gender.FEMININE, new String[]{"копейка", "копейки", "копеек"}));
        currencies.put("USD", new CurrencyData(Gender.MASCULINE, new String[]{"доллар США", "доллара США", "долларов США"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("YUM", new CurrencyData(Gender.MASCULINE, new String[]{"югославский динар", "югославских динара", "югославских динаров"}, Gender.MASCULINE, new String[]{"пара", "пара", "пара"}));
        currencies.put("ZAR", new CurrencyData(Gender.MASCULINE, new String[]{"ранд", "ранда", "рандов"}, Gender.MASCULINE, new String[]{"цент", "цента", "центов"}));
        currencies.put("KZT", new CurrencyData(Gender.MASCULINE, new String[]{"тенге", "тенге", "тенге"}, Gender.MASCULINE, new String[]{"тиын", "тиын", "тиын"}));
        currencies.put("UZS", new CurrencyData(Gender.MASCULINE, new String[]{"сум", "сума", "сумов"}, Gender.MASCULINE, new String[]{"тийин", "тийина", "тийинов"}));
    }

    /**
     * Grammar data for one currency. The whole-unit and hundredth-unit names are each kept as a
     * map from Declension to word, so toCurrencyWords can look up the form matching the declension
     * convertNumber returns. The gender fields are passed to convertNumber when spelling each
     * part.
     */
    private static class CurrencyData {

        public final Gender decimalGender;
        public final Map<Declension, String> decimalNames = new HashMap<Declension, String>();
        public final Gender fractionGender;
        public final Map<Declension, String> fractionNames = new HashMap<Declension, String>();
        public final String decimalShortName;
        public final String fractionShortName;

        /**
         * Copies the first three entries of each array into the maps, so each array needs at least
         * three elements or an ArrayIndexOutOfBoundsException is thrown while the class
         * initialises. Both abbreviation fields are set to null, which toCurrencyWords treats as
         * having no short name.
         */
        public CurrencyData(Gender decimalGender, String[] decimalNames, Gender fractionGender, String[] fractionNames) {
            this.decimalGender = decimalGender;
            this.decimalNames.put(Declension.FIRST, decimalNames[0]);
            this.decimalNames.put(Declension.SECOND, decimalNames[1]);
            this.decimalNames.put(Declension.THIRD, decimalNames[2]);
            this.fractionGender = fractionGender;
            this.fractionNames.put(Declension.FIRST, fractionNames[0]);
            this.fractionNames.put(Declension.SECOND, fractionNames[1]);
            this.fractionNames.put(Declension.THIRD, fractionNames[2]);
            this.decimalShortName = null;
            this.fractionShortName = null;
        }

        /**
         * Same name mapping as the four-argument constructor, plus abbreviations for the whole and
         * hundredth units.
         */
        public CurrencyData(Gender decimalGender, String[] decimalNames, String decimalShortName, Gender fractionGender, String[] fractionNames, String fractionShortName) {
            this.decimalGender = decimalGender;
            this.decimalNames.put(Declension.FIRST, decimalNames[0]);
            this.decimalNames.put(Declension.SECOND, decimalNames[1]);
            this.decimalNames.put(Declension.THIRD, decimalNames[2]);
            this.fractionGender = fractionGender;
            this.fractionNames.put(Declension.FIRST, fractionNames[0]);
            this.fractionNames.put(Declension.SECOND, fractionNames[1]);
            this.fractionNames.put(Declension.THIRD, fractionNames[2]);
            this.decimalShortName = decimalShortName;
            this.fractionShortName = fractionShortName;
        }

    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public Set<String> getCurrencies() {
        // Read-only view of the table's keys; toCurrencyWords also uses it to reject unknown codes
        // before the lookup.
        return Collections.unmodifiableSet(currencies.keySet());
    }

    @Override
    public String toNumberWords(BigDecimal number) {
        if (number == null) {
            throw new IllegalArgumentException("Amount is null");
        }
        // toPlainString avoids exponent notation, so splitting on the dot always puts the integer
        // digits first. Anything after the dot is dropped without rounding, so 12.99 is spelled as
        // twelve.
        String[] entries = number.toPlainString().split("\\.");
        BigDecimal decimal = new BigDecimal(entries[0]);
        // A zero integer part, including "0" from 0.75 or "-0" from -0.5, returns ZERO without
        // calling convertNumber.
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            return ZERO;
        }
        // A bare number has no noun to agree with, so masculine gender is used, and the declension
        // in the result is not needed here.
        WordsData wordsData = convertNumber(decimal.toPlainString(), Gender.MASCULINE);
        return wordsData.words;
    }

    @Override
    public String toCurrencyWords(BigDecimal amount, String currency, boolean ignoreZeroDecimal, boolean ignoreZeroFraction, boolean convertFraction) throws UnsupportedCurrencyException {
        // Delegates with shortName false, so this overload always writes full declined names.
        return toCurrencyWords(amount, currency, ignoreZeroDecimal, ignoreZeroFraction, convertFraction, false);
    }

    @Override
    public String toCurrencyWords(BigDecimal amount, String currency, boolean ignoreZeroDecimal, boolean ignoreZeroFraction, boolean convertFraction, boolean shortName) throws UnsupportedCurrencyException {
        if (amount == null) {
            throw new IllegalArgumentException("Amount is null");
        }
        if (currency == null) {
            throw new IllegalArgumentException("Currency is null");
        }
        // This membership check guarantees that the lookup below returns non-null data.
        if (!getCurrencies().contains(currency)) {
            throw new UnsupportedCurrencyException(String.format("Currency %s is not supported", currency));
        }
        CurrencyData currencyData = currencies.get(currency);
        StringBuilder currencyWords = new StringBuilder();
        // Scaling to two places with HALF_UP means the plain string always contains a dot followed
        // by exactly two digits, so entries[1] always exists. For example 5.678 becomes "5.68",
        // giving decimal 5 and fraction 68, and 3.005 becomes "3.01".
        String[] entries = amount.setScale(2, RoundingMode.HALF_UP).toPlainString().split("\\.");
        BigDecimal decimal = new BigDecimal(entries[0]);
        BigDecimal fraction = new BigDecimal(entries[1]);
        // The whole-unit part is written unless ignoreZeroDecimal is set and that part is zero;
        // with 0.50 and ignoreZeroDecimal true the result starts directly with the fraction.
        if (!ignoreZeroDecimal || decimal.compareTo(BigDecimal.ZERO) != 0) {
            WordsData wordsData = convertNumber(decimal.toPlainString(), currencyData.decimalGender);
            String numberWords = wordsData.words;
            Declension numberDeclension = wordsData.declension;
            // A null words result is written as ZERO with the THIRD form, which for RUB gives
            // "ноль рублей".
            if (numberWords == null) {
                numberWords = ZERO;
                numberDeclension = Declension.THIRD;
            }
            currencyWords.append(numberWords).append(" ");
            // A requested short name falls back to the declined full name when the currency has no
            // abbreviation.
            if (shortName && null != currencyData.decimalShortName) {
                currencyWords.append(currencyData.decimalShortName);
            } else {
                currencyWords.append(currencyData.decimalNames.get(numberDeclension));
            }
        }
        // The fractional part is skipped only when ignoreZeroFraction is set and the fraction is
        // zero. If both ignore flags are set and the amount rounds to 0.00, the method returns an
        // empty string.
        if (!ignoreZeroFraction || fraction.compareTo(BigDecimal.ZERO) != 0) {
            // convertNumber runs even when convertFraction is false, because its declension still
            // chooses the noun form after the digits.
            WordsData wordsData = convertNumber(fraction.toPlainString(), currencyData.fractionGender);
            String numberWords = wordsData.words;
            Declension numberDeclension = wordsData.declension;
            if (numberWords == null) {
                numberWords = ZERO;
                numberDeclension = Declension.THIRD;
            }
            // The separator is added only when a whole-unit part was written, so a fraction-only
            // result has no leading space.
            if (currencyWords.length() > 0) {
                currencyWords.append(" ");
            }
            if (convertFraction) {
                currencyWords.append(numberWords);
            } else {
                // The fraction is printed as two digits: "05" parsed to 5 comes back as "05", and
                // 68 stays "68".
                currencyWords.append(String.format("%02d", fraction.intValue()));
            }
            currencyWords.append(" ");
            // The same fallback applies to the hundredth unit: without an abbreviation the
            // declined name chosen from the fraction's declension is written.
            if (shortName && null != currencyData.fractionShortName) {
                currencyWords.append(currencyData.fractionShortName);
            } else {
                currencyWords.append(currencyData.fractionNames.get(numberDeclension));
            }
        }
        return currencyWords.toString();
    }

}
