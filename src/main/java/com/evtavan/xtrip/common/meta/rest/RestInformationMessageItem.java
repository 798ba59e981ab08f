/*
 * Describes one information message: its severity and its named, typed parameters, read from XML
 * and owned by a messages type.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class RestInformationMessageItem extends BaseTypeMember {
    
    /**
     * Severity of message
     */
    @SuppressWarnings("javadoc")
    public enum Severity {
        /**
         * The XML values "info", "warning" and "error" map to these constants.
         */
        INFO, WARNING, ERROR;
    }
    
    /**
     * Parameter name to type name, in first-seen order.
     */
    private final Map<String,String> parameters = new LinkedHashMap<>();
    
    private Severity severity;
    
    /**
     * Package-private, so only code in this package creates messages.
     */
    RestInformationMessageItem(String ownerId) {
        super(ownerId);
    }
    
    /**
     * Returns the parameters
     * 
     * @returns the parameters
     */
    @SuppressWarnings("javadoc")
    public Map<String, String> getParameters() {
        return parameters;
    }
    
    /**
     * Returns the severity
     * 
     * @returns the severity
     */
    @SuppressWarnings("javadoc")
    public Severity getSeverity() {
        return severity;
    }
    
    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // The match is exact and case-sensitive. Any other value, such as "Warning", throws a
        // developer exception before any parameter is read, and so does a missing attribute,
        // because equals never matches null.
        String val = XmlUtil.getValue(elm, "@severity");
        if ("info".equals(val)) 
            severity = Severity.INFO;
        else if ("warning".equals(val)) 
            severity = Severity.WARNING;
        else if ("error".equals(val)) 
            severity = Severity.ERROR;
        else
            throw Xeption.forDeveloper("invalid severity value {0}", val);
        // A parameter name read again overwrites its type but keeps its original position in the
        // map.
        for (Element itemElm:XmlUtil.getElements(elm, "parameter"))
            parameters.put(XHelper.readString(itemElm, "@name"), XHelper.readString(itemElm, "@type"));
    }
    
}
