/*
 * Parses BigDecimal values like XStream's BigDecimalConverter, except that a string
 * TextUtil.isBlank reports as blank gives null instead of reaching the parser.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.evtavan.xtrip.common.util.TextUtil;
import com.thoughtworks.xstream.converters.basic.BigDecimalConverter;

public class XSreamBigDecimalSafeConverter extends BigDecimalConverter {

    @Override
    public Object fromString(String str) {
        if(TextUtil.isBlank(str)) {
            return null;
        }
        return super.fromString(str);
    }
    

}
