/*
 * Plain mutable holder for the three parts of a composite number: the number itself, a prefix and
 * a suffix. It does no validation or formatting, so any part may be null or empty and is returned
 * exactly as it was set.
 */
package com.evtavan.xtrip.common.util;

/**
 * Простейшая реализация интерфейса CompositeNumber
 */
public class SimpleCompositeNumber implements CompositeNumber {
    private String number;
    private String prefix;
    private String suffix;

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String value) {
        this.number = value;
    }

    @Override
    public String getNumberPrefix() {
        return prefix;
    }

    @Override
    public void setNumberPrefix(String value) {
        this.prefix = value;
    }

    @Override
    public String getNumberSuffix() {
        return suffix;
    }

    @Override
    public void setNumberSuffix(String value) {
        this.suffix = value;
    }
}
