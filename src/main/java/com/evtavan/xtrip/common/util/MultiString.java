package com.evtavan.xtrip.common.util;

/**
 * A set of character strings represented by one string (with delimeters).
 * Useful for avoiding the string copying.
 */
public class MultiString {

    /**
     * The content is the parts with the delimiter between each pair; a null delimiter means plain
     * concatenation. Hash and length are computed once and cached.
     */
    private String delimeter;

    /**
     * The array is kept as passed. Changing it after hashCode or length was called leaves the
     * cached values stale.
     */
    private String[] parts;

    private Integer hash;

    private Integer length;

    /**
     * Constructor.
     *
     * @param parts strings representing the content of MultiString without delimeters
     */
    public MultiString(String... parts) {
        this(false, null, parts);
    }

    /**
     * Constructor.
     *
     * @param withDelimeter not used, the delimeter is appended between the parts whenever it is not null
     * @param delimeter the delimeter string
     * @param parts strings representing the content of MultiString
     */
    public MultiString(boolean withDelimeter, String delimeter, String... parts) {
        // withDelimeter is ignored, and a null delimiter means no separator.
        this.delimeter = delimeter;
        this.parts = parts;
    }

    @Override
    public int hashCode() {
        // Uses the String.hashCode formula over the characters of parts and delimiters in order,
        // so the value does not depend on how the text is split into parts. No parts gives 0.
        int h;
        if (hash == null) {
            h = 0;
            for (int i = 0; i < parts.length; i ++) {
                if (delimeter != null && i > 0) {
                    for (int j = 0; j < delimeter.length(); j ++) {
                        h = 31 * h + delimeter.charAt(j);
                    }
                }
                for (int j = 0; j < parts[i].length(); j ++) {
                    h = 31 * h + parts[i].charAt(j);
                }
            }
            hash = h;
        } else {
            h = hash;
        }
        return h;
    }

    public int length() {
        int l;
        if (length == null) {
            l = 0;
            for (int i = 0; i < parts.length; i ++) {
                l += parts[i].length();
            }
            // The delimiter counts between every pair of parts, empty ones included, e.g. "a", "",
            // "b" with "," give 4.
            if (delimeter != null && parts.length > 1) {
                l += (parts.length - 1) * delimeter.length();
            }
            length = l;
        } else {
            l = length;
        }
        return l;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        // Characters are compared through cursors without building strings, so new
        // MultiString("ab") equals new MultiString("a", "b").
        if (anObject instanceof MultiString) {
            MultiString ms = (MultiString)anObject;
            int n = length();
            // Different lengths return false before any character is read.
            if(n == ms.length()) {
                int p1 = 0, i1 = 0, p2 = 0, i2 = 0;
                while((delimeter == null || delimeter.length() == 0) && p1 < parts.length && parts[p1].length() == 0) p1 ++;
                while((ms.delimeter == null || ms.delimeter.length() == 0) && p2 < ms.parts.length && ms.parts[p2].length() == 0) p2 ++;
                // d1/d2 mark a cursor inside the delimiter, and p/i hold part and character index.
                // Without a delimiter leading empty parts are skipped above; with one, an empty
                // first part starts the cursor in the delimiter that follows it.
                boolean d1 = p1 < parts.length && parts[p1].length() == 0, d2 = p2 < ms.parts.length && ms.parts[p2].length() == 0;
                // Runs exactly length() times, reading one character from each side per step.
                while (n -- != 0) {
                    char c1 = d1 ? delimeter.charAt(i1) : parts[p1].charAt(i1);
                    char c2 = d2 ? ms.delimeter.charAt(i2) : ms.parts[p2].charAt(i2);
                    if (c1 != c2) {
                        return false;
                    }
                    // incrementing pointer for the first multistring
                    if (d1) {
                        if (i1 + 1 == delimeter.length()) {
                            // delimeter done, switching to the next part
                            i1 = 0;
                            p1 ++;
                            d1 = p1 < parts.length && parts[p1].length() == 0;
                        } else {
                            i1 ++;
                        }
                    } else {
                        if (i1 + 1 == parts[p1].length()) {
                            // part is done, switching to delimeter if possible
                            i1 = 0;
                            if (delimeter == null || delimeter.length() == 0) {
                                do {
                                    p1 ++;
                                } while (p1 < parts.length && parts[p1].length() == 0);
                            } else {
                                d1 = true;
                            }
                        } else {
                            i1 ++;
                        }
                    }
                    // incrementing pointer for the second multistring
                    if (d2) {
                        if (i2 + 1 == ms.delimeter.length()) {
                            // delimeter done, switching to the next part
                            i2 = 0;
                            p2 ++;
                            d2 = p2 < ms.parts.length && ms.parts[p2].length() == 0;
                        } else {
                            i2 ++;
                        }
                    } else {
                        if (i2 + 1 == ms.parts[p2].length()) {
                            // part is done, switching to delimeter if possible
                            i2 = 0;
                            if (ms.delimeter == null || ms.delimeter.length() == 0) {
                                do {
                                    p2 ++;
                                } while (p2 < ms.parts.length && ms.parts[p2].length() == 0);
                            } else {
                                d2 = true;
                            }
                        } else {
                            i2 ++;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @return combined string of all the parts and delimeters appended in the sequence provided
     */
    public String join() {
        // check if we can return existing string
        if (delimeter == null || delimeter.length() == 0) {
            // With no delimiter and at most one non-empty part, that part itself is returned.
            // All-empty content gives "".
            String result = null;
            boolean needJoin = false;
            for (int i = 0; i < parts.length; i ++) {
                if (parts[i].length() > 0) {
                    if (result != null) {
                        needJoin = true;
                        break;
                    } else {
                        result = parts[i];
                    }
                }
            }
            if (!needJoin) {
                return result != null ? result : "";
            }
        }
        // building the string
        char[] result = new char[length()];
        // c is the write position, and the array is sized by length(), so the loop fills it
        // exactly.
        int c = 0;
        for (int p = 0; p < parts.length; p ++) {
            if (p > 0 && delimeter != null) {
                for (int i = 0; i < delimeter.length(); i ++) {
                    result[c ++] = delimeter.charAt(i);
                }
            }
            for (int i = 0; i < parts[p].length(); i ++) {
                result[c ++] = parts[p].charAt(i);
            }
        }
        return new String(result);
    }

}
