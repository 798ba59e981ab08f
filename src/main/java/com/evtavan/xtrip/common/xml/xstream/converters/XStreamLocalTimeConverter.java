/*
 * Converts Joda LocalTime values to and from text using the constructor's pattern, compiling that
 * pattern on each call.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class XStreamLocalTimeConverter implements SingleValueConverter {


    private final String format;
    
    public XStreamLocalTimeConverter(String format) {
        this.format = format;
    }
    
    @Override
    public boolean canConvert(Class type) {
        return LocalTime.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        // There is no blank check, so empty text and an invalid pattern both reach the parser and
        // come back as Xeption.
        try {
            return LocalTime.parse(str, DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("fromString failed", ex); 
        }
    }

    @Override
    public String toString(Object obj) {
        try {
            // A null value or a value that is not a LocalTime fails inside the try and is rethrown
            // as Xeption.
            LocalTime localTime = (LocalTime) obj;
            return localTime.toString(DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("toString failed", ex); 
        }
    }

    

}
