/*
 * Builds the standard 36-character, lowercase hex form of a UUID, with dashes at positions 8, 13,
 * 18 and 23. The most significant long fills the first three groups and the least significant long
 * fills the last two. digits forces a fixed width by setting a sentinel bit one hex digit above
 * the wanted width; formatUnsignedLong then writes every digit except that sentinel, so leading
 * zeros are kept.
 */
package com.evtavan.xtrip.common.util;

import java.util.UUID;

/**
 *
 * Util class to format UUID into its canonical string form.
 *
 */
@SuppressWarnings("javadoc")
public class UUIDUtil {

    private final static char DASH = '-';
    private final static char[] DIGITS = {
                                          '0',
                                          '1',
                                          '2',
                                          '3',
                                          '4',
                                          '5',
                                          '6',
                                          '7',
                                          '8',
                                          '9',
                                          'a',
                                          'b',
                                          'c',
                                          'd',
                                          'e',
                                          'f'};

    public static String toString(UUID uuid) {
        // The dashes are placed first, and each digits call then fills the gap between them.
        char[] chars = new char[36];
        chars[8] = chars[13] = chars[18] = chars[23] = DASH;
        // Uses bits 63..32 for the first 8 digits. The arithmetic shift only adds sign bits above
        // the masked range, so it does not affect the output.
        digits(uuid.getMostSignificantBits() >> 32, 8, chars, 0);
        digits(uuid.getMostSignificantBits() >> 16, 4, chars, 9);
        digits(uuid.getMostSignificantBits(), 4, chars, 14);
        // The fourth group is the top 16 bits of the low long; the last call takes its low 48 bits
        // as 12 digits.
        digits(uuid.getLeastSignificantBits() >> 48, 4, chars, 19);
        digits(uuid.getLeastSignificantBits(), 12, chars, 24);
        return new String(chars);
    }

    /** Writes val as the specified number of hex digits into chars starting at idx. */
    private static void digits(long val, int digits, char[] chars, int idx) {
        // hi is the sentinel bit, one hex digit above the requested width, and hi - 1 masks val
        // down to exactly that many digits.
        long hi = 1L << (digits * 4);
        toUnsignedString0(hi | (val & (hi - 1)), chars, idx);
    }

    /**
     * Writes the hex digits of val into chars starting at idx, omitting the leading digit.
     */
    private static void toUnsignedString0(long val, char[] chars, int idx) {
        // Calculate the number of chars needed
        int mag = 64 - Long.numberOfLeadingZeros(val);
        // Number of hex digits in val, rounded up. For 0x10005 the bit length is 17, so len is (17
        // + 3) / 4 = 5, which counts the sentinel digit.
        int len = Math.max(((mag + (4 - 1)) / 4), 1);
        // Format the digits
        formatUnsignedLong(val, chars, idx, len);
    }

    /**
     * Format a long (treated as unsigned) into a character buffer, omitting the leading digit.
     *
     * @param val
     *        the unsigned long to format
     * @param buf
     *        the array of characters to write into
     * @param offset
     *        the offset within the array of chars to be written
     * @param len
     *        the length of the full representation, including the omitted leading digit
     */
    private static void formatUnsignedLong(long val, char[] buf, int offset, int len) {
        // Fills from the right: the first digit goes to buf[offset + len - 2], and the loop stops
        // when only the sentinel position (charPos 1) is left. For len 5 it writes offsets 3, 2, 1
        // and 0.
        int charPos = len;
        int radix = 1 << 4;
        int mask = radix - 1;
        do {
            buf[offset + --charPos - 1] = DIGITS[((int) val) & mask];
            // An unsigned shift, so a set top bit can never keep the loop running on sign bits.
            val >>>= 4;
        } while (val != 0 && charPos > 1);
    }
}
