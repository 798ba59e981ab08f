/*
 * Base for type metadata, adding source URLs, code fragments grouped by context, and free-form
 * parameters to the common fields. fromXml accumulates fragments and parameters across calls,
 * while the resource key is simply the type id.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class BaseType extends BaseMetaElement {

    private final List<URL> sources = new ArrayList<>();
    private final Map<String, List<String>> codeFragments = new HashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public Collection<URL> getSources() {
        // Returns the live list, so additions through addSource are visible to callers already
        // holding it.
        return sources;
    }

    void addSource(URL value){
        sources.add(value);
    }

    public List<String> getCodeFragments(String context) {
        // A blank or null context maps to the empty-string key, matching how fromXml files
        // fragments without a context; unknown contexts yield an empty list.
        List<String> result = codeFragments.get(TextUtil.isBlank(context) ? "" : context);
        if (result == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(result);
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    protected String getResourceKey() {
        return getId();
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element codeElm : XmlUtil.getElements(elm, "code-fragment")) {
            String value = XmlUtil.getValue(codeElm);
            // Blank fragments are skipped entirely, so they never create an empty entry for their
            // context.
            if (!TextUtil.isBlank(value)) {
                String context = XmlUtil.getValue(codeElm, "@context");
                if (TextUtil.isBlank(context)) {
                    context = "";
                }
                List<String> list = codeFragments.get(context);
                if (list == null) {
                    list = new ArrayList<>();
                    codeFragments.put(context, list);
                }
                list.add(value);
            }
        }
        for (Element paramElm : XmlUtil.getElements(elm, "param")) {
            parameters.put(XHelper.readString(paramElm, "@name"), XHelper.readString(paramElm, "@value"));
        }
        // Attributes and child elements whose names contain an underscore become parameters too,
        // overwriting a param element of the same name since they are read later.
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
