/*
 * Converts java.time LocalDate values to and from text using the constructor's pattern; blank text
 * reads as null and a null value writes as null.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class XStreamJavaLocalDateConverter implements SingleValueConverter {

    private final DateTimeFormatter dtf;
    
    public XStreamJavaLocalDateConverter(String format) {
        // The formatter is built once here, so an invalid pattern fails at construction with
        // IllegalArgumentException rather than on first use.
        this.dtf = DateTimeFormatter.ofPattern(format);
    }
    
    @Override
    public boolean canConvert(Class type) {
        return LocalDate.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        if(TextUtil.isBlank(str)) {
            return null;
        }
        try {
            return LocalDate.parse(str, dtf);
        } catch (Exception e) {
            // Parse failures are rethrown through Xeption.forDeveloper with the original exception
            // attached as the cause.
            throw Xeption.forDeveloper("fromString failed", e); 
        }
    }

    @Override
    public String toString(Object obj) {
        if(obj == null) {
            return null;
        }
        try {
            LocalDate localDate = (LocalDate) obj;
            return localDate.format(dtf);
        } catch (Exception e) {
            throw Xeption.forDeveloper("toString failed", e); 
        }
    }

    

}
