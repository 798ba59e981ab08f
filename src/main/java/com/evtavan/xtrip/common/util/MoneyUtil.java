/*
 * Turns a money amount into Russian words, with the unit names declined to agree with the number.
 * The per-locale, per-currency unit names are read once, in the static initializer, from the class
 * resource MoneyUtil.xml into localeMap. The public static methods find the locale's currency map
 * through MiscUtil.findByLocale, then the currency's instance. That instance's private money2str
 * splits the amount into three-digit triads and turns each into words through triad2Word.
 * intToString writes a bare integer in words: Russian through triad2Word, English through
 * EnglishNumber2WordsConverter. If loading fails, the error is only logged, and lookups for
 * locales not yet read throw IllegalArgumentException.
 */
package com.evtavan.xtrip.common.util;

import com.evtavan.xtrip.common.l10n.EnglishNumber2WordsConverter;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Утилита для работы с суммами денег.
 */
public class MoneyUtil {

    /**
     * Written only by the static initializer below. The outer key is the Locale built from a
     * Currencies element's Locale attribute; the inner key is each Currency element's Code
     * attribute.
     */
    private static Map<Locale, Map<String, MoneyUtil>> localeMap = new HashMap<Locale, Map<String, MoneyUtil>>();

    /**
     * Used only by intToString for the "en" language; Russian words come from triad2Word instead.
     */
    private static final EnglishNumber2WordsConverter EN_CONVERTER;

    /**
     * Формат строки с суммой денег (копейки словами, с копейками)
     *
     * @param locale   локаль
     * @param currency валюта
     * @param value    cумма
     * @return строковое представление суммы
     */
    public static String money2str(Locale locale, String currency, double value) {
        // Defaults to cents written in words and always printed.
        return money2str(locale, currency, value, false, true);
    }

    /**
     * Формат строки с суммой денег (копейки словами)
     *
     * @param locale     локаль
     * @param currency   валюта
     * @param value      cумма
     * @param printCents выводить ли копейки
     * @return строковое представление суммы
     */
    public static String money2str(Locale locale, String currency, double value, boolean printCents) {
        // Passes useDigitCents as false, so cents are written in words whenever printCents is
        // true.
        return money2str(locale, currency, value, false, printCents);
    }

    /**
     * Формат строки с суммой денег
     *
     * @param locale        локаль
     * @param currency      валюта
     * @param value         cумма
     * @param useDigitCents отображать ли копейки цыфрами (в противном случае - словами)
     * @return строковое представление суммы
     */
    public static String money2str(Locale locale, String currency, double value, boolean useDigitCents,
            boolean printCents) {
        // A null result means the locale has no Currencies element in the resource. An unknown
        // currency for a known locale fails separately below.
        Map<String, MoneyUtil> currMap = MiscUtil.findByLocale(localeMap, locale);
        if (currMap == null) {
            throw new IllegalArgumentException("unsupported locale " + locale);
        }
        MoneyUtil moneyUtil = currMap.get(currency);
        if (moneyUtil == null) {
            throw new IllegalArgumentException("unsupported currency " + currency + " for locale " + locale);
        }
        return moneyUtil.money2str(value, useDigitCents, printCents);
    }

    /**
     * Получить строку из числа
     *
     * @param number целое число (для русского - не более 999)
     * @param loc    локаль
     * @param sex    род (M-мужской, F-женский) (для русского)
     * @return строка
     */
    @SuppressWarnings("incomplete-switch")
    public static String intToString(int number, Locale loc, String sex) {
        // Checked explicitly so a null locale fails with a NullPointerException naming "locale".
        if (loc == null) {
            throw new NullPointerException("locale");
        }
        // Only the language is compared, and localeMap is not consulted, so any "ru" or "en"
        // locale works even if the XML resource lacks it.
        switch (loc.getLanguage()) {
        case "ru":
            // Normalizes sex so triad2Word always receives "M" or "F" here and writes a word for
            // units 1 and 2.
            if (sex == null || (!sex.equals("M") && !sex.equals("F"))) {
                sex = "M";
            }
            // triadNum 0 adds no scale word. Digits above the hundreds are not read: 1234 gives
            // "тридцать четыре ", and 0 gives an empty string.
            return triad2Word(number, 0, sex);
        case "en":
            // The int widens to the long overload of BigDecimal.valueOf, so the value is exact.
            return EN_CONVERTER.toNumberWords(BigDecimal.valueOf(number));
        default:
            throw new IllegalArgumentException("unsupported locale " + loc);
        }
    }

    /**
     * Получить название валюты
     *
     * @param locale   локаль
     * @param currency код валюты
     * @return название
     */
    public static String getCurrencyName(Locale locale, String currency) {
        Map<String, MoneyUtil> currMap = MiscUtil.findByLocale(localeMap, locale);
        if (currMap == null) {
            throw new IllegalArgumentException("unsupported locale " + locale);
        }
        MoneyUtil moneyUtil = currMap.get(currency);
        if (moneyUtil == null) {
            throw new IllegalArgumentException("unsupported currency " + currency + " for locale " + locale);
        }
        // The Name attribute of the Currency element, or an empty string if the attribute was
        // absent.
        return moneyUtil.name;
    }

    /**
     * @param locale локаль
     * @return true, если локаль поддерживается
     */
    public static boolean isLocaleSupported(Locale locale) {
        return MiscUtil.findByLocale(localeMap, locale) != null;
    }

    /**
     * Проверить, существует ли валюта с указанным кодом.
     *
     * @param locale   локаль
     * @param currency код валюты
     * @return true, если валюта существует
     */
    public static boolean isCurrencySupported(Locale locale, String currency) {
        Map<String, MoneyUtil> currMap = MiscUtil.findByLocale(localeMap, locale);
        return currMap != null && currMap.containsKey(currency);
    }

    static {
        Logger log = LoggerFactory.getLogger(MoneyUtil.class);
        try {
            // The resource is resolved next to this class's package. If it is missing, the parse
            // or close fails, and the catch below leaves localeMap empty.
            InputStream strm = MoneyUtil.class.getResourceAsStream("MoneyUtil.xml");
            Document xmlDoc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are turned off, so the parser does not
                // fetch entity content from outside the resource.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlDoc = factory.newDocumentBuilder().parse(strm);
            } finally {
                strm.close();
            }
            // getElementsByTagName matches descendants at any depth, not just direct children, and
            // the same holds for Currency below.
            NodeList els = xmlDoc.getDocumentElement().getElementsByTagName("Currencies");
            for (int i = 0 ; i < els.getLength() ; i ++) {
                Element el = (Element)XmlUtil.safeGetNode(els, i);
                Locale locale = TextUtil.str2locale(el.getAttribute("Locale"));
                Map<String, MoneyUtil> map = new HashMap<String, MoneyUtil>();
                NodeList els2 = el.getElementsByTagName("Currency");
                for (int j = 0 ; j < els2.getLength() ; j ++) {
                    Element el2 = (Element)XmlUtil.safeGetNode(els2, j);
                    String curr = el2.getAttribute("Code");
                    // A repeated Code within one Currencies element replaces the earlier entry. A
                    // repeated Locale at 167 replaces the whole earlier map.
                    map.put(curr, new MoneyUtil(el2));
                    log.debug("populated currency " + curr + " for locale " + locale);
                }
                localeMap.put(locale, map);
                log.debug("populated locale " + locale);
            }

        } catch (Exception e) {
            // The exception is swallowed so the class still loads. Locales read before the failure
            // stay usable, and later ones are reported as unsupported.
            log.error("failed initializing class " + MoneyUtil.class.getName(), e);
        }
        // Placed outside the try, so the static final field is assigned on every path, as Java
        // requires.
        EN_CONVERTER = new EnglishNumber2WordsConverter();
    }

    /**
     * Set from the Name attribute and returned by getCurrencyName.
     */
    private final String name;

    /**
     * One, Two and Five hold the unit forms for numbers ending in 1, in 2–4, and in 0, 5–9 or
     * 11–19. rubSex and kopSex choose the gender of the words for 1 and 2 in triad2Word.
     */
    private final String rubOneUnit;
    private final String rubTwoUnit;
    private final String rubFiveUnit;
    private final String rubSex;
    private final String kopOneUnit;
    private final String kopTwoUnit;
    private final String kopFiveUnit;
    private final String kopSex;

    /**
     * Missing attributes read as empty strings. An empty RubSex or KopSex makes triad2Word write
     * no word for units digit 1 or 2 in the lowest triad.
     */
    private MoneyUtil(Element el) {
        this.name = el.getAttribute("Name");
        this.rubOneUnit = el.getAttribute("RubOneUnit");
        this.rubTwoUnit = el.getAttribute("RubTwoUnit");
        this.rubFiveUnit = el.getAttribute("RubFiveUnit");
        this.kopOneUnit = el.getAttribute("KopOneUnit");
        this.kopTwoUnit = el.getAttribute("KopTwoUnit");
        this.kopFiveUnit = el.getAttribute("KopFiveUnit");
        this.rubSex = el.getAttribute("RubSex");
        this.kopSex = el.getAttribute("KopSex");
    }

    /**
     * Формат строки с суммой денег
     *
     * @param useDigitCents отображать ли копейки цыфрами (в противном случае - словами)
     * @return строковое представление суммы
     */
    private String money2str(double value, boolean useDigitCents, boolean printCents) {
        StringBuilder result = new StringBuilder();
        int theTriad;
        int range10;
        int range;
        int intPart;
        int fractPart;
        int triadNum = 0;
        // The cast truncates toward zero, and amounts beyond the int range clamp to
        // Integer.MAX_VALUE. That caps the loop below at triadNum 3 (миллиард).
        intPart = (int)value;
        // Cents come from rounding the remainder. For example, 5.999 leaves about 0.999, times 100
        // gives 99.9, which rounds to 100; the block below then carries it into 6 rubles 0 cents.
        fractPart = (int)Math.round(((value - intPart) * 100.0));
        if (fractPart == 100) {
            intPart++;
            fractPart = 0;
        }
        if (intPart == 0) {
            // Needed because triad2Word returns an empty string for 0. The loop still appends the
            // unit, and range 0 picks rubFiveUnit.
            result.append("ноль ");
        }
        // Triads go from the lowest up, and each is inserted at the front, so the highest one ends
        // up first. For 21001 with rubSex "M": triad 0 gives "один " plus rubOneUnit, then triad 1
        // prepends "двадцать одна тысяча ".
        while (true) {
            theTriad = intPart % 1000;
            result.insert(0, triad2Word(theTriad, triadNum, this.rubSex));
            // Only the lowest triad chooses the unit form. For 1000 that triad is 0, so the
            // five-form follows "одна тысяча ".
            if (triadNum == 0) {
                range10 = (theTriad % 100) / 10;
                range = theTriad % 10;
                // A tens digit of 1 covers 11–19, which always take the five-form, whatever the
                // units digit. For example, 112 gives rubFiveUnit, not rubTwoUnit.
                if (range10 == 1) {
                    result.append(this.rubFiveUnit);
                } else {
                    switch (range) {
                    case 1:
                        result.append(this.rubOneUnit);
                        break;

                    case 2:
                    case 3:
                    case 4:
                        result.append(this.rubTwoUnit);
                        break;

                    default:
                        result.append(this.rubFiveUnit);
                        break;
                    }
                }
            }
            // The loop runs at least once, so 0 still reaches the unit append. It stops when no
            // higher triad remains.
            intPart = intPart / 1000;
            triadNum++;
            if (intPart <= 0) {
                break;
            }
        }

        // Without cents, the result ends directly after the unit name with no trailing space. With
        // cents, a space separates the two parts.
        if (printCents) {
            result.append(" ");
            if (useDigitCents) {
                // "00" pads to two digits, so 5 cents prints as "05".
                result.append(new DecimalFormat("00").format(fractPart)).append(' ');
            } else {
                if (fractPart == 0) {
                    // Written directly because triad2Word(0, …) returns an empty string.
                    result.append("ноль ");
                } else {
                    // kopSex chooses "одна"/"две" or "один"/"два" for the cents ending in 1 or 2.
                    // fractPart is at most 99 here, so no hundreds are written.
                    result.append(triad2Word(fractPart, 0, this.kopSex));
                }
            }
            // fractPart and the three cent forms go to TextUtil.declension, which supplies the
            // final cent word.
            result.append(TextUtil.declension(fractPart, this.kopOneUnit, this.kopTwoUnit, this.kopFiveUnit));
        }
        return result.toString();
    }

    /**
     * Writes the hundreds, tens and units of one triad, each word followed by a space. It then
     * adds the scale noun for triadNum 1–4, declined by the same 1 / 2–4 / other rule with teens
     * taking the plural. A zero triad returns an empty string, so 1000000 writes nothing for its
     * empty lower triads.
     */
    private static String triad2Word(int triad, int triadNum, String sex) {
        StringBuilder result = new StringBuilder(28);
        int range;

        if (triad == 0) {
            return result.toString();
        }

        // Only values 1–9 match. A triad above 999 skips its hundreds words.
        range = triad / 100;
        switch (range) {
        case 1:
            result = result.append("сто ");
            break;

        case 2:
            result = result.append("двести ");
            break;

        case 3:
            result = result.append("триста ");
            break;

        case 4:
            result = result.append("четыреста ");
            break;

        case 5:
            result = result.append("пятьсот ");
            break;

        case 6:
            result = result.append("шестьсот ");
            break;

        case 7:
            result = result.append("семьсот ");
            break;

        case 8:
            result = result.append("восемьсот ");
            break;

        case 9:
            result = result.append("девятьсот ");
            break;
        }
        // A tens digit of 0 or 1 writes nothing here. The teens are handled with the units below.
        range = (triad % 100) / 10;
        switch (range) {
        case 2:
            result = result.append("двадцать ");
            break;

        case 3:
            result = result.append("тридцать ");
            break;

        case 4:
            result = result.append("сорок ");
            break;

        case 5:
            result = result.append("пятьдесят ");
            break;

        case 6:
            result = result.append("шестьдесят ");
            break;

        case 7:
            result = result.append("семьдесят ");
            break;

        case 8:
            result = result.append("восемьдесят ");
            break;

        case 9:
            result = result.append("девяносто ");
            break;
        }
        // Keeps the tens digit, because range is reused for the units digit. The teens branch and
        // the scale declension both need it.
        int range10 = range;
        range = triad % 10;
        if (range10 == 1) {
            switch (range) {
            case 0:
                result = result.append("десять ");
                break;
            case 1:
                result = result.append("одиннадцать ");
                break;
            case 2:
                result = result.append("двенадцать ");
                break;
            case 3:
                result = result.append("тринадцать ");
                break;
            case 4:
                result = result.append("четырнадцать ");
                break;
            case 5:
                result = result.append("пятнадцать ");
                break;
            case 6:
                result = result.append("шестнадцать ");
                break;
            case 7:
                result = result.append("семнадцать ");
                break;
            case 8:
                result = result.append("восемнадцать ");
                break;
            case 9:
                result = result.append("девятнадцать ");
                break;
            }
        } else {
            switch (range) {
            case 1:
                // Thousands are feminine, so 1 and 2 in triad 1 are "одна"/"две" whatever sex
                // says. Millions and higher scales take the masculine form. In triad 0 sex picks
                // the form, and a value other than "M" or "F" writes nothing.
                if (triadNum == 1) {
                    result = result.append("одна ");
                } else {
                    if (triadNum > 1 || sex.equals("M")) {
                        result = result.append("один ");
                    } else if (sex.equals("F")) {
                        result = result.append("одна ");
                    }
                }
                break;

            case 2:
                if (triadNum == 1) {
                    result = result.append("две ");
                } else {
                    if (triadNum > 1 || sex.equals("M")) {
                        result = result.append("два ");
                    } else if (sex.equals("F")) {
                        result = result.append("две ");
                    }
                }
                break;

            case 3:
                result = result.append("три ");
                break;

            case 4:
                result = result.append("четыре ");
                break;

            case 5:
                result = result.append("пять ");
                break;

            case 6:
                result = result.append("шесть ");
                break;

            case 7:
                result = result.append("семь ");
                break;

            case 8:
                result = result.append("восемь ");
                break;

            case 9:
                result = result.append("девять ");
                break;
            }
        }

        // triadNum 0 and values above 4 get no scale word. For example, triad 5 at triadNum 2
        // gives "пять миллионов ", and triad 13 gives "тринадцать миллионов ".
        switch (triadNum) {
        case 1:
            if (range10 == 1) {
                result = result.append("тысяч ");
            } else {
                switch (range) {
                case 1:
                    result = result.append("тысяча ");
                    break;

                case 2:
                case 3:
                case 4:
                    result = result.append("тысячи ");
                    break;

                default:
                    result = result.append("тысяч ");
                    break;
                }
            }
            break;

        case 2:
            if (range10 == 1) {
                result = result.append("миллионов ");
            } else {
                switch (range) {
                case 1:
                    result = result.append("миллион ");
                    break;

                case 2:
                case 3:
                case 4:
                    result = result.append("миллиона ");
                    break;

                default:
                    result = result.append("миллионов ");
                    break;
                }
            }
            break;

        case 3:
            if (range10 == 1) {
                result = result.append("миллиардов ");
            } else {
                switch (range) {
                case 1:
                    result = result.append("миллиард ");
                    break;

                case 2:
                case 3:
                case 4:
                    result = result.append("миллиарда ");
                    break;

                default:
                    result = result.append("миллиардов ");
                    break;
                }
            }
            break;

        case 4:
            if (range10 == 1) {
                result = result.append("триллионов ");
            } else {
                switch (range) {
                case 1:
                    result = result.append("триллион ");
                    break;

                case 2:
                case 3:
                case 4:
                    result = result.append("триллиона ");
                    break;

                default:
                    result = result.append("триллионов ");
                    break;
                }
            }
            break;
        }
        return result.toString();
    }

}
