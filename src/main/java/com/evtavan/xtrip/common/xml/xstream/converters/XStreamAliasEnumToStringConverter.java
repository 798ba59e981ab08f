/*
 * Maps enum constants to and from the text in each constant's XStreamAlias annotation rather than
 * the constant name. The constructor builds the alias table once and hands it to
 * EnumToStringConverter, which performs the conversions.
 */
package com.evtavan.xtrip.common.xml.xstream.converters;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.enums.EnumToStringConverter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * EnumToStringConverter со значениями, взятыми из {@link XStreamAlias} аннотации
 * <pre>
 *  public enum RequestStatus{
 *      {@literal @}XStreamAlias("01")
 *      FAILED,
 *      {@literal @}XStreamAlias("02")
 *      SUCCESS, 
 *  }
 * </pre>
 *
 */
public class XStreamAliasEnumToStringConverter<T extends Enum<T>> extends EnumToStringConverter<T> {

    
    public XStreamAliasEnumToStringConverter(Class<T> type) {
        super(type, getStrings(type));
    }
    
    private static <T extends Enum<T>> Map<String, T> getStrings(Class<T> type) {
        Map<String, T> strings = new HashMap<>();
        for(Field f : type.getDeclaredFields()) {
            if(f.isEnumConstant()) {
                // Every constant must carry XStreamAlias; a missing one makes getAnnotation return
                // null, which throws NullPointerException while the converter is built. If two
                // constants share an alias, only one of them stays in the map.
                strings.put(f.getAnnotation(XStreamAlias.class).value(), Enum.valueOf(type, f.getName())); 
            }
        }
        return strings;
    }


}
