/*
 * Converts Joda LocalDateTime values to and from text using the constructor's pattern; blank text
 * reads as null and a null value writes as null.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class XStreamLocalDateTimeConverter implements SingleValueConverter {

    
    private final String format;
    
    public XStreamLocalDateTimeConverter(String format) {
        this.format = format;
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
            // The pattern is compiled on each call inside the try, so an invalid pattern and
            // unparsable text both surface as Xeption.
            return LocalDateTime.parse(str, DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("fromString failed", ex); 
        }
    }

    @Override
    public String toString(Object obj) {
        if(obj == null) {
            return null;
        }
        try {
            // A value that is not a Joda LocalDateTime fails the cast and is rethrown as Xeption.
            LocalDateTime localDateTime = (LocalDateTime) obj;
            return localDateTime.toString(DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("toString failed", ex); 
        }
    }

    

}
