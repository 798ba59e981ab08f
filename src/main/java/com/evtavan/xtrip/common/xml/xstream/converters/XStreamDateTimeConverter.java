/*
 * Converts Joda DateTime values to and from text using the pattern given to the constructor; blank
 * text reads as null and a null value writes as null.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class XStreamDateTimeConverter implements SingleValueConverter {

    
    private final String format;
    
    public XStreamDateTimeConverter(String format) {
        this.format = format;
    }

    @Override
    public boolean canConvert(Class type) {
        return DateTime.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        if(TextUtil.isBlank(str)) {
            return null;
        }
        try {
            // The pattern is compiled on every call inside the try, so an invalid pattern first
            // shows up here, wrapped in Xeption like any parse failure.
            return DateTime.parse(str, DateTimeFormat.forPattern(format));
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
            DateTime dateTime = (DateTime) obj;
            return dateTime.toString(DateTimeFormat.forPattern(format));
        } catch (Exception ex) {
            throw Xeption.forDeveloper("toString failed", ex); 
        }
    }
}
