/*
 * Reads and writes java.util.Date values with one pattern in the JVM default time zone;
 * DateConverter uses that pattern both for writing and as the only accepted reading format.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.util.TimeZone;

public class XStreamJavaDateConverter extends DateConverter {

    
    /**
     * @param format - формат даты, например yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public XStreamJavaDateConverter(String format) {
        super(format, new String[]{format}, TimeZone.getDefault());
    }
}
