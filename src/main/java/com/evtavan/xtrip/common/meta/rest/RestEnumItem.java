/*
 * Describes one item of an enum type: the list of non-blank text values read from its value child
 * elements.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;

public class RestEnumItem extends BaseTypeMember {
    /**
     * Kept in document order. It is not deduplicated, so an identical value in a later fromXml
     * call is appended again.
     */
    private final List<String> values = new ArrayList<>();
    
    /**
     * Constructor
     * @param ownerId
     */
    @SuppressWarnings("javadoc")
    public RestEnumItem(String ownerId) {
        super(ownerId);
    }
    
    /**
     * Returns the values
     * 
     * @returns the values
     */
    @SuppressWarnings("javadoc")
    public List<String> getValues() {
        return values;
    }
    
    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // Null entries from the element lookup are skipped, and so are values that are blank after
        // reading. Each non-blank value is appended.
        Arrays.stream(XmlUtil.getElements(elm,"value")).filter(Objects::nonNull).forEach(v->{
            String value = XmlUtil.getValue(v);
            if (!TextUtil.isBlank(value))
                values.add(value );
        });
    }

}
