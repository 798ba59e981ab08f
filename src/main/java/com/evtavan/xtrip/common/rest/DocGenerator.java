package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.meta.BaseMetaElement;

import java.util.Collection;
import java.util.Locale;

/**
 * REST documentation generator service.
 */
public interface DocGenerator {

    /**
     * Descriptor of JSON type.
     */
    static interface JsonTypeDescriptor {

        /**
         * Returns JSON type name.
         *
         * @return JSON type name
         */
        String getTypeName();

        /**
         * Returns collection of REST types.
         *
         * @return collection of REST types
         */
        Collection<RestDocType> getTypes();
    }

    /**
     * Returns descriptor of JSON representation for meta element.
     *
     * @param element meta element
     * @param locale  text locale
     * @return JSON type descriptor
     */
    JsonTypeDescriptor getFieldDescriptors(BaseMetaElement element, Locale locale);

}
