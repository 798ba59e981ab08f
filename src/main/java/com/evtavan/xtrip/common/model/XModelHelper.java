/*
 * Reads and writes entity references in a DOM tree, accepting either child uid, caption and type
 * values or an element carrying a class attribute.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

@Deprecated
public class XModelHelper {

    public static <E extends BaseEntity> EntityReference<E> readReference(Element elm, String path){
        Element objElm = XmlUtil.getElement(elm, path);
        if(null == objElm) return null;
        String className = objElm.getAttribute("class");
        // Without a class attribute the reference is built from child values; a type name that
        // cannot be resolved to a class yields null rather than an exception.
        if(TextUtil.isBlank(className)){
            String ecUid = XmlUtil.getValue(objElm, "uid");
            String refCaption = XmlUtil.getValue(objElm, "caption");
            Class<E> etType;
            try {
                etType = XHelper.getClassForName(XmlUtil.getValue(objElm, "type"));
            } catch (ClassNotFoundException e) {
                return null;
            }
            return new EntityReference<E>(ecUid, etType, refCaption);
        } else {
            return (EntityReference<E>) XHelper.readObject(objElm, path);
        }
    }

    public static void writeReference(Element elm, String path, EntityReference<?> ref){
        XHelper.writeObject(elm, path, ref);
    }
}
