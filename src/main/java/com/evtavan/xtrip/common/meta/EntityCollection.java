/*
 * Describes a collection member of a type: its container, key and element types, flags, format,
 * parameters and optional unit-test settings, merged from one or more XML elements. Strings keep
 * the first non-blank value, flags stay true once set, and parameters accumulate with later names
 * overwriting earlier ones. The resource key joins owner id and collection id with a dot.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class EntityCollection extends BaseMetaElement {
    private boolean viewable;
    private String type;
    private String keyType;
    private String elementType;
    private boolean keyReference;
    private boolean reference;
    private String format;
    private boolean privateCollection;
    private boolean nullable;
    private String instantiator;

    /**
     * Unit-test settings for a collection: whether it is ordered and a list of designator names.
     */
    public static class UnitTestParameters {
        private boolean ordered;

        private final List<String> designators = new ArrayList<>();

        public boolean isOrdered() {
            return ordered;
        }

        public List<String> getDesignators() {
            return designators;
        }

        public void fromXML(Element elm) {
            // ordered defaults to true when the attribute is absent.
            ordered = XHelper.readBoolean(elm, "@ordered", true);
            String designatorsStr = XHelper.readString(elm, "@designators");
            if (!TextUtil.isBlank(designatorsStr)) {
                // Splits on commas without trimming, so "a, b" yields a and " b"; repeated calls
                // append to the list.
                designators.addAll(Arrays.asList(designatorsStr.split(",")));
            }
        }
    }

    private final Map<String, String> parameters = new LinkedHashMap<>();
    private UnitTestParameters unitTestParameters;
    private final String owner;

    EntityCollection(String ownerId) {
        owner = ownerId;
    }

    public boolean isViewable() {
        return viewable;
    }

    public String getType() {
        return type;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getElementType() {
        return elementType;
    }

    public boolean isKeyReference() {
        return keyReference;
    }

    public boolean isReference() {
        return reference;
    }

    public String getFormat() {
        return format;
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Null unless some merged element had a unit-test-parameters child.
     */
    public UnitTestParameters getUnitTestParameters() {
        return unitTestParameters;
    }

    @Override
    protected String getResourceKey() {
        return owner + '.' + getId();
    }

    public boolean isPrivateCollection() {
        return privateCollection;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getInstantiator() {
        return instantiator;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // Type is read only while still blank, so the first element giving one wins.
        if (TextUtil.isBlank(type)) {
            type = XHelper.readString(elm, "@type");
        }
        if (TextUtil.isBlank(keyType)) {
            keyType = XHelper.readString(elm, "@key-type");
        }
        if (TextUtil.isBlank(instantiator)) {
            instantiator = XHelper.readString(elm, "instantiator");
        }
        if (TextUtil.isBlank(elementType)) {
            elementType = XHelper.readString(elm, "@element-type");
        }
        // viewable defaults to true, so it ends up false only when every merged element sets it to
        // false explicitly.
        viewable = viewable || XHelper.readBoolean(elm, "@viewable", true);
        keyReference = keyReference || XHelper.readBoolean(elm, "@key-reference", false);
        reference = reference || XHelper.readBoolean(elm, "@reference", false);
        privateCollection = privateCollection || XHelper.readBoolean(elm, "@private", false);
        nullable = nullable || XHelper.readBoolean(elm, "@nullable", false);
        if (TextUtil.isBlank(format)) {
            format = XHelper.readString(elm, "@format");
        }
        for (Element paramElm : XmlUtil.getElements(elm, "param")) {
            parameters.put(XHelper.readString(paramElm, "@name"), XHelper.readString(paramElm, "@value"));
        }
        // Each element carrying unit-test-parameters replaces any earlier object; one without it
        // leaves the earlier object in place.
        Element utpElm = XmlUtil.getElement(elm, "unit-test-parameters");
        if (utpElm != null) {
            unitTestParameters = new UnitTestParameters();
            unitTestParameters.fromXML(utpElm);
        }
        // Attributes with an underscore in the name are added after param elements and overwrite
        // them; unlike types and properties, child elements are not read as parameters.
        for (Map.Entry<String, String> entry : XmlUtil.getAttributes(elm).entrySet()) {
            if (entry.getKey().contains("_")) {
                parameters.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
