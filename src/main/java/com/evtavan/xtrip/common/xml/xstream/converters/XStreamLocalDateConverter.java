/*
 * Converts Joda LocalDate values to and from text using the constructor's pattern, compiling that
 * pattern on each call.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class XStreamLocalDateConverter implements SingleValueConverter {

    
    private final String format;
    
    public XStreamLocalDateConverter(String format) {
        this.format = format;
    }
    
    @Override
    public boolean canConvert(Class type) {
        return LocalDate.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        // There is no blank check, so an empty string reaches the parser and fails, surfacing as
        // Xeption; an invalid pattern is reported the same way.
        try {
            return LocalDate.parse(str, DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("fromString failed", ex); 
        }
    }

    @Override
    public String toString(Object obj) {
        // A null value fails inside the try and is also rethrown as Xeption.
        try {
            LocalDate localDate = (LocalDate) obj;
            return localDate.toString(DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("toString failed", ex); 
        }
    }

    

}
