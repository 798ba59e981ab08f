/*
 * Describes one property of an owning type, filled from XML and merged across repeated fromXml
 * calls. Its resource key is the owner id joined to its own id with a dot, so texts are looked up
 * under keys like Owner.prop.name.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class BaseProperty extends BaseMetaElement {

    private String type;
    private String generics;
    private String format;
    private boolean finalProperty;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private boolean localizable;
    private final String owner;

    BaseProperty(String ownerId) {
        owner = ownerId;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public boolean isFinalProperty() {
        return finalProperty;
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    protected String getResourceKey() {
        return owner + '.' + getId();
    }

    public boolean isLocalizable() {
        return localizable;
    }

    public String getGenerics() {
        return generics;
    }

    /**
     * Unlike getInfo, searches without a locale and returns null when no resource has the key.
     */
    public String getFormatDescription() {
        for (Resources res : resources) {
            String descr = res.getResource(getResourceKey() + ".formatDescription");
            if (descr != null) {
                return descr;
            }
        }
        return null;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        finalProperty = finalProperty || XHelper.readBoolean(elm, "@final", false);
        localizable = localizable || XHelper.readBoolean(elm, "@localizable", false);
        if (TextUtil.isBlank(type)) {
            type = XHelper.readString(elm, "@type");
            // Splits a trailing generic argument off the type: for List<String>, '<' is at 4 and
            // '>' at 11, the last index of the 12-character string, so generics becomes String and
            // type becomes List. A type whose '>' is not last, such as List<String>[], is kept
            // whole.
            int genericsStart = type == null ? -1 : type.indexOf('<');
            int genericsEnd = type == null ? -1 : type.lastIndexOf('>');
            if (genericsStart >= 0 && genericsEnd == type.length() - 1) {
                generics = type.substring(genericsStart + 1, genericsEnd);
                type = type.substring(0, genericsStart);
            }
        }
        if (TextUtil.isBlank(format)) {
            format = XHelper.readString(elm, "@format");
        }
        for (Element paramElm : XmlUtil.getElements(elm, "param")) {
            parameters.put(XHelper.readString(paramElm, "@name"), XHelper.readString(paramElm, "@value"));
        }
        // Parameters come from param elements, then from attributes whose name contains an
        // underscore, then from such child elements; a later source overwrites an earlier one
        // under the same name.
        for (Map.Entry<String, String> entry : XmlUtil.getAttributes(elm).entrySet()) {
            if (entry.getKey().contains("_")) {
                parameters.put(entry.getKey(), entry.getValue());
            }
        }
        for (Element child : XmlUtil.getChildren(elm)) {
            if (child.getNodeName().contains("_")) {
                parameters.put(child.getNodeName(), XmlUtil.getValue(child));
            }
        }
    }
}
