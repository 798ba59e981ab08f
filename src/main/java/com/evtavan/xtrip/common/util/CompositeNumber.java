package com.evtavan.xtrip.common.util;

/**
 * A number in a complex form.
 */
public interface CompositeNumber {

    /**
     * @return the number.
     */
    public String getNumber();

    /**
     * Sets the number.
     *
     * @param number a string representation of the number.
     */
    public void setNumber(String number);

    /**
     * @return the number prefix.
     */
    public String getNumberPrefix();

    /**
     * Sets the number prefix.
     *
     * @param numberPrefix a string representation of the number prefix.
     */
    public void setNumberPrefix(String numberPrefix);

    /**
     * @return the number suffix.
     */
    public String getNumberSuffix();

    /**
     * Sets the number suffix.
     *
     * @param numberSuffix a string representation of the number suffix.
     */
    public void setNumberSuffix(String numberSuffix);
}
