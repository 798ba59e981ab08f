/*
 * Spells a whole number in Russian words and picks the form of the noun that follows it.
 * convertNumber takes the absolute value and splits it into groups of three digits, lowest first.
 * Each non-zero group is spelled by triad2Words, followed by its scale word in the form chosen by
 * declension. The spelled groups are put in front of the words already built, so the final text
 * reads from highest group to lowest. The form of the counted noun depends only on the lowest
 * group, and the gender passed in applies only to that group.
 */
package com.evtavan.xtrip.common.l10n;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Spells integers in Russian words. The last group agrees with the gender of the noun that follows,
 * and the result tells which form of that noun to use.
 */
public abstract class RussianNumberConverter {

    /**
     * Grammatical gender of the counted noun; picks один/одна/одно and два/две.
     */
    protected enum Gender {
        MASCULINE, FEMININE, NEUTER
    }

    /**
     * Form of the counted noun: FIRST after 1 (рубль), SECOND after 2-4 (рубля), THIRD after 0,
     * 5-20 and 11-14 (рублей).
     */
    protected enum Declension {
        FIRST, SECOND, THIRD
    }

    /**
     * The words of a number (null for zero) and the form of the noun that follows it.
     */
    protected static class WordsData {
        public String words;
        public Declension declension;
    }

    /**
     * Base for splitting into groups: mod gives the current group, divide moves on to the next
     * one.
     */
    private static final BigInteger THOUSAND = BigInteger.valueOf(1000);

    private static final String[] HUNDREDS = {"", "сто", "двести", "триста", "четыреста", "пятьсот", "шестьсот", "семьсот", "восемьсот", "девятьсот"};
    /**
     * Slots 0 and 1 are empty: a tens digit of 1 is spelled from TEENS, and triad2Words returns
     * before it reaches TENS.
     */
    private static final String[] TENS = {"", "", "двадцать", "тридцать", "сорок", "пятьдесят", "шестьдесят", "семьдесят", "восемьдесят", "девяносто"};
    private static final String[] TEENS = {"десять", "одиннадцать", "двенадцать", "тринадцать", "четырнадцать", "пятнадцать", "шестнадцать", "семнадцать", "восемнадцать", "девятнадцать"};
    /**
     * Slots 0, 1 and 2 are empty: 1 and 2 depend on gender and come from ONE and TWO, and 0 adds
     * no word.
     */
    private static final String[] UNITS = {"", "", "", "три", "четыре", "пять", "шесть", "семь", "восемь", "девять"};
    /**
     * Indexed by Gender ordinal.
     */
    private static final String[] ONE = {"один", "одна", "одно"};
    /**
     * Neuter uses the masculine "два", so only the feminine slot differs.
     */
    private static final String[] TWO = {"два", "две", "два"};
    /**
     * Scale words by group number, in Declension order; thousands are feminine, the rest masculine.
     */
    private static final String[][] SCALES = {
            null,
            {"тысяча", "тысячи", "тысяч"},
            {"миллион", "миллиона", "миллионов"},
            {"миллиард", "миллиарда", "миллиардов"},
            {"триллион", "триллиона", "триллионов"}};

    /**
     * Converts an integer given as digits with an optional leading minus, e.g. "-11" or "2002".
     * Zero gives null words and Declension.THIRD.
     */
    protected static WordsData convertNumber(String number, Gender gender) {
        // Throws NumberFormatException for text that is not an integer, such as "1.5" or "".
        BigInteger value = new BigInteger(number);
        boolean negative = value.signum() < 0;
        value = value.abs();
        WordsData result = new WordsData();
        // The noun form uses the lowest group of the absolute value. For 2002 this is group 2,
        // which gives SECOND (рубля); for -11 it is group 11, which gives THIRD.
        result.declension = declension(value.mod(THOUSAND).intValue());
        List<String> words = new ArrayList<String>();
        // triadNum counts groups from 0 (units), so it also indexes SCALES and picks the gender.
        // The loop ends once the remaining value reaches zero.
        for (int triadNum = 0; value.signum() > 0; triadNum++) {
            int triad = value.mod(THOUSAND).intValue();
            value = value.divide(THOUSAND);
            // A zero group adds no words and no scale word, so 1000005 gives "один миллион пять"
            // without any thousands word.
            if (triad == 0) {
                continue;
            }
            // SCALES has five entries, so a non-zero group at index 5 or above (10^15 and up)
            // throws. A number whose high groups are zero never reaches this check.
            if (triadNum >= SCALES.length) {
                throw new IllegalArgumentException("Number is too big: " + number);
            }
            // Group 1 is always feminine (одна тысяча, две тысячи), higher groups are masculine,
            // and only group 0 follows the caller's gender.
            List<String> triadWords = triad2Words(triad, triadNum == 0 ? gender : triadNum == 1 ? Gender.FEMININE : Gender.MASCULINE);
            if (triadNum > 0) {
                // The scale word agrees with its own group: 2000 gives "две тысячи" and 5000000
                // gives "пять миллионов".
                triadWords.add(SCALES[triadNum][declension(triad).ordinal()]);
            }
            // Inserting at index 0 keeps the higher groups, which are read later, in front of the
            // lower ones.
            words.addAll(0, triadWords);
        }
        // Only zero gets here with no words; words stays null and declension(0) has already given
        // THIRD.
        if (words.isEmpty()) {
            return result;
        }
        if (negative) {
            // The minus word comes before the highest group. Negative zero cannot occur, because
            // BigInteger has no such value.
            words.add(0, "минус");
        }
        result.words = String.join(" ", words);
        return result;
    }

    /**
     * Takes a group from 0 to 999. Endings 11 to 19 override the last digit, so 111 gives THIRD,
     * while 21 gives FIRST and 34 gives SECOND.
     */
    private static Declension declension(int triad) {
        int lastTwo = triad % 100;
        // Tested before the last digit, because 11 to 14 would otherwise match FIRST or SECOND.
        if (lastTwo >= 11 && lastTwo <= 19) {
            return Declension.THIRD;
        }
        switch (lastTwo % 10) {
        case 1:
            return Declension.FIRST;
        case 2:
        case 3:
        case 4:
            return Declension.SECOND;
        default:
            return Declension.THIRD;
        }
    }

    /**
     * Spells a group from 1 to 999 as hundreds, then tens, then units. For example, 512 gives
     * "пятьсот двенадцать" and 201 with FEMININE gives "двести одна".
     */
    private static List<String> triad2Words(int triad, Gender gender) {
        List<String> result = new ArrayList<String>();
        int hundreds = triad / 100;
        int tens = (triad % 100) / 10;
        int units = triad % 10;
        if (hundreds > 0) {
            result.add(HUNDREDS[hundreds]);
        }
        if (tens == 1) {
            // The teen word covers both digits, so returning here keeps the units digit from being
            // spelled a second time.
            result.add(TEENS[units]);
            return result;
        }
        if (tens > 1) {
            result.add(TENS[tens]);
        }
        if (units == 1) {
            result.add(ONE[gender.ordinal()]);
        } else if (units == 2) {
            result.add(TWO[gender.ordinal()]);
        } else if (units > 2) {
            result.add(UNITS[units]);
        }
        return result;
    }
}
