package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.TextUtil;

import java.math.RoundingMode;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Per-locale display settings. The format getters build a new object on every call, and the number
 * and price formats need locale to be set.
 */
public class LocaleData {

    /**
     * The icon.
     */
    private URL icon;

    /**
     * The time zone pattern.
     */
    private String timeZonePattern;

    /**
     * Number format pattern
     */
    private String numberFormatPattern;

    /**
     * Price format pattern
     */
    private String priceFormatPattern;

    /**
     * Date format pattern.
     */
    private String dateFormatPattern;
    
    /**
     * Date time format pattern.
     */
    private String dateTimeFormatPattern;

    /**
     * Time format pattern.
     */
    private String timeFormatPattern;

    /**
     * The locale.
     */
    private Locale locale;

    /**
     * Returns the icon.
     *
     * @return icon image
     */
    public URL getIcon() {
        return icon;
    }

    /**
     * Sets the icon image.
     *
     * @param value
     */
    public void setIcon(URL value) {
        this.icon = value;
    }

    /**
     * Returns the date format pattern.
     *
     * @return format
     */
    public String getDateFormatPattern() {
        return dateFormatPattern;
    }

    /**
     * Sets the date format pattern.
     *
     * @param value
     */
    public void setDateFormatPattern(String value) {
        this.dateFormatPattern = value;
    }

    /**
     * Returns the date format.
     *
     * @return format
     */
    public DateFormat getDateFormat() {
        // SimpleDateFormat is not thread-safe, so each call returns its own instance; a null
        // pattern throws NullPointerException.
        return new SimpleDateFormat(dateFormatPattern);
    }

    /**
     * @return the dateTimeFormatPattern
     */
    public String getDateTimeFormatPattern() {
        return dateTimeFormatPattern;
    }

    /**
     * @param value the dateTimeFormatPattern to set
     */
    public void setDateTimeFormatPattern(String value) {
        this.dateTimeFormatPattern = value;
    }

    /**
     * @return the dateTimeFormat
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(dateTimeFormatPattern);
    }

    /**
     * @return the numberFormatPattern
     */
    public String getNumberFormatPattern() {
        return numberFormatPattern;
    }

    /**
     * @param value the numberFormatPattern to set
     */
    public void setNumberFormatPattern(String value) {
        this.numberFormatPattern = value;
    }

    /**
     * @return the numberFormat
     */
    public DecimalFormat getNumberFormat() {
        // The remaining symbols come from the JVM default locale, not from locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Only Russian gets a space for grouping and a comma for decimals; every other language
        // gets "," and ".". With pattern "#,##0.00", 1234.5 prints as "1 234,50" for ru and
        // "1,234.50" otherwise.
        dfs.setGroupingSeparator(TextUtil.isSame(locale.getLanguage(), "ru") ? ' ' : ',');
        dfs.setDecimalSeparator(TextUtil.isSame(locale.getLanguage(), "ru") ? ',' : '.');
        return new DecimalFormat(numberFormatPattern, dfs);
    }

    /**
     * @return the priceFormatPattern
     */
    public String getPriceFormatPattern() {
        return priceFormatPattern;
    }

    /**
     * @param value the priceFormatPattern to set
     */
    public void setPriceFormatPattern(String value) {
        this.priceFormatPattern = value;
    }

    /**
     * @return the priceFormat
     */
    public DecimalFormat getPriceFormat() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(TextUtil.isSame(locale.getLanguage(), "ru") ? ' ' : ',');
        dfs.setDecimalSeparator(TextUtil.isSame(locale.getLanguage(), "ru") ? ',' : '.');
        DecimalFormat decimalFormat = new DecimalFormat(priceFormatPattern, dfs);
        // HALF_UP replaces the DecimalFormat default HALF_EVEN: 0.125 with pattern "0.00" prints
        // "0.13" rather than "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    /**
     * Returns the time format pattern.
     *
     * @return format
     */
    public String getTimeFormatPattern() {
        return timeFormatPattern;
    }

    /**
     * Sets the time format pattern.
     *
     * @param value
     */
    public void setTimeFormatPattern(String value) {
        this.timeFormatPattern = value;
    }

    /**
     * Returns the time format.
     *
     * @return format
     */
    public DateFormat getTimeFormat() {
        return new SimpleDateFormat(timeFormatPattern);
    }

    /**
     * Returns the time zone pattern.
     *
     * @return pattern
     */
    public String getTimeZonePattern() {
        return timeZonePattern;
    }

    /**
     * Sets the time zone pattern.
     *
     * @param value
     */
    public void setTimeZonePattern(String value) {
        this.timeZonePattern = value;
    }

    /**
     * Returns the time zone for this locale.
     *
     * @return time zone
     */
    public TimeZone getTimeZone() {
        // An unrecognized time zone ID yields GMT rather than an error.
        return TimeZone.getTimeZone(timeZonePattern);
    }

    /**
     * Returns the locale.
     *
     * @return locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets the used locale.
     *
     * @param value
     */
    public void setLocale(Locale value) {
        this.locale = value;
    }
}
