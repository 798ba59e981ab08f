/*
 * Converts java.time LocalDateTime values to and from text using the constructor's pattern; blank
 * text reads as null and a null value writes as null.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class XStreamJavaLocalDateTimeConverter implements SingleValueConverter {

    private final DateTimeFormatter dtf;
    
    public XStreamJavaLocalDateTimeConverter(String format) {
        // The formatter is built once here, so an invalid pattern fails at construction with
        // IllegalArgumentException.
        this.dtf = DateTimeFormatter.ofPattern(format);
    }
    
    @Override
    public boolean canConvert(Class type) {
        return LocalDateTime.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        if(TextUtil.isBlank(str)) {
            return null;
        }
        try {
            // The pattern must include time fields; with a date-only pattern such as yyyy-MM-dd,
            // parsing cannot produce a LocalDateTime, and the failure is wrapped in Xeption.
            return LocalDateTime.parse(str, dtf);
        } catch (Exception e) {
            throw Xeption.forDeveloper("fromString failed", e); 
        }
    }

    @Override
    public String toString(Object obj) {
        if(obj == null) {
            return null;
        }
        try {
            LocalDateTime localDateTime = (LocalDateTime) obj;
            return localDateTime.format(dtf);
        } catch (Exception e) {
            throw Xeption.forDeveloper("toString failed", e); 
        }
    }

    

}
