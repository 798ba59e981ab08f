/*
 * Stores a list of ids as one space-separated string and reads it back into a list.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class XStreamIdRefsConverter implements SingleValueConverter{

    private static final String SEP = " ";
    
    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        return List.class.isAssignableFrom(type); 
    }

    @Override
    public Object fromString(String str) {
        if(TextUtil.isBlank(str)) {
            return Collections.emptyList();
        }
        // Splits at every single space, so a, two spaces, b yields a, an empty string and b, while
        // String.split drops trailing empty pieces. The result is a fixed-size list backed by the
        // array; blank input gives an immutable empty list instead.
        String[] values = str.split(SEP);
        return Arrays.asList(values);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString(Object obj) {
        List<String> idrefs = (List<String>)obj;
        return TextUtil.join(SEP, idrefs);
    }

}
