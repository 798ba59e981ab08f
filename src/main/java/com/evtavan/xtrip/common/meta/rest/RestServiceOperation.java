/*
 * Reads the metadata of one REST operation from an XML element: group, method, path, several route
 * ids, Boolean flags, optional parameters, entity and result descriptors, and language-tagged
 * documentation. fromXml lets the base class read its part first. It then fills most string fields
 * only while they are still blank and most Boolean fields only while they are still null, so a
 * value already present when it runs is kept. The descriptors are rebuilt whenever their child
 * element exists, while the documentation list only grows. All three descriptor classes share
 * BaseDescriptor's reading of the type id, the optional flag and documentation children.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class RestServiceOperation extends BaseServiceMetaElement {

    /**
     * Tells apart items read from documentation children (DESCRIPTION) and items read from example
     * children (EXAMPLE) of a descriptor element.
     */
    public enum DocumentationItemType {
        DESCRIPTION, EXAMPLE
    }

    /**
     * Immutable record of one documentation or example child: its kind, its lang attribute and its
     * text value.
     */
    public static class DocumentationItem {

        private final DocumentationItemType type;
        private final String lang;
        private final String content;

        DocumentationItem(DocumentationItemType type, String lang, String content) {
            this.type = type;
            this.lang = lang;
            this.content = content;
        }

        public DocumentationItemType getType() {
            return type;
        }

        public String getLang() {
            return lang;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Common reading for the parameters, entity and result elements; subclasses call super.fromXml
     * first and then read their own attributes.
     */
    public static abstract class BaseDescriptor {

        private String typeId;
        private boolean optional;
        private final List<DocumentationItem> documentation = new ArrayList<>();

        BaseDescriptor() {
        }

        public String getTypeId() {
            return typeId;
        }

        public boolean isOptional() {
            return optional;
        }

        /**
         * Returns the live list, so a caller that adds to it changes this descriptor.
         */
        public List<DocumentationItem> getDocumentation() {
            return documentation;
        }

        /**
         * The optional flag defaults to false when the attribute is missing. Children are scanned
         * in document order and any tag other than documentation or example is skipped. Items are
         * appended to whatever the list already holds.
         */
        void fromXml(Element elm) {
            typeId = XHelper.readString(elm, "@type-id");
            optional = XHelper.readBoolean(elm, "@optional", false);
            for (Element childElm : XmlUtil.getChildren(elm)) {
                if ("documentation".equals(childElm.getNodeName())) {
                    // lang comes from the DOM getAttribute call, which yields an empty string
                    // rather than null when the attribute is absent.
                    documentation.add(new DocumentationItem(DocumentationItemType.DESCRIPTION, childElm.getAttribute("lang"),
                        XmlUtil.getValue(childElm)));
                } else if ("example".equals(childElm.getNodeName())) {
                    documentation.add(new DocumentationItem(DocumentationItemType.EXAMPLE, childElm.getAttribute("lang"),
                        XmlUtil.getValue(childElm)));
                }
            }
        }
    }

    /**
     * Descriptor for a parameters element; collection defaults to false.
     */
    public static class ParametersDescriptor extends BaseDescriptor {

        private boolean collection;

        ParametersDescriptor() {
        }

        public boolean isCollection() {
            return collection;
        }

        @Override
        void fromXml(Element elm) {
            super.fromXml(elm);
            collection = XHelper.readBoolean(elm, "@collection", false);
        }
    }

    public static class EntityDescriptor extends BaseDescriptor {

        EntityDescriptor() {
        }
    }

    /**
     * Descriptor for a result element; unlike parameters, collection defaults to true, so a result
     * element without a collection attribute counts as a collection.
     */
    public static class ResultDescriptor extends BaseDescriptor {

        private boolean collection;

        ResultDescriptor() {
        }

        public boolean isCollection() {
            return collection;
        }

        @Override
        void fromXml(Element elm) {
            super.fromXml(elm);
            collection = XHelper.readBoolean(elm, "@collection", true);
        }
    }

    private String groupId;
    private String method;
    private String path;
    private String routeId;
    private String validatingRouteId;
    private String openRouteId;
    private String permissionDeniedRouteId;
    /**
     * Kept as Boolean so null can mean not yet set; fromXml reads auth, websocket, corsSupported
     * and hideDocs only while each is still null.
     */
    private Boolean auth;
    private ParametersDescriptor parametersDescriptor;
    private EntityDescriptor entityDescriptor;
    private ResultDescriptor resultDescriptor;
    private Boolean websocket;
    private Boolean corsSupported;
    private Boolean hideDocs;
    /**
     * Operation-level documentation; an entry whose parsed value is blank is never added.
     */
    private final List<RestStringWithLang> documentation = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getValidatingRouteId() {
        return validatingRouteId;
    }

    public String getOpenRouteId() {
        return openRouteId;
    }

    public Boolean getAuth() {
        return auth;
    }

    public ParametersDescriptor getParametersDescriptor() {
        return parametersDescriptor;
    }

    public EntityDescriptor getEntityDescriptor() {
        return entityDescriptor;
    }

    public ResultDescriptor getResultDescriptor() {
        return resultDescriptor;
    }

    public Boolean getWebsocket() {
        return websocket;
    }

    public Boolean getCorsSupported() {
        return corsSupported;
    }

    public Boolean getHideDocs() {
        return hideDocs;
    }

    public List<RestStringWithLang> getDocumentation() {
        return documentation;
    }

    public String getPermissionDeniedRouteId() {
        return permissionDeniedRouteId;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // Runs first so the base class fills its own fields before the blank and null checks below
        // look at this object's state.
        super.fromXml(elm, res);
        if (TextUtil.isBlank(groupId)) {
            groupId = XHelper.readString(elm, "@group-id");
        }
        if (TextUtil.isBlank(method)) {
            method = XHelper.readString(elm, "@method");
        }
        if (TextUtil.isBlank(path)) {
            path = XHelper.readString(elm, "@path");
        }
        if (TextUtil.isBlank(routeId)) {
            // The route id comes from the route attribute, not from one named route-id.
            routeId = XHelper.readString(elm, "@route");
        }
        if (TextUtil.isBlank(validatingRouteId)) {
            validatingRouteId = XHelper.readString(elm, "@validating-route");
        }
        if (TextUtil.isBlank(openRouteId)) {
            openRouteId = XHelper.readString(elm, "@open-route");
        }
        // Read without a blank check, so each call overwrites this value with whatever readString
        // returns, even when the attribute is missing.
        permissionDeniedRouteId = XHelper.readString(elm, "@permissionDeniedRoute");
        if (auth == null) {
            auth = XHelper.readBoolean(elm, "@auth");
        }
        // Each descriptor is replaced by a fresh instance when its child element is present and
        // left untouched when it is absent, so an element without parameters keeps the earlier
        // descriptor.
        Element parametersElm = XmlUtil.getElement(elm, "parameters");
        if (parametersElm != null) {
            parametersDescriptor = new ParametersDescriptor();
            parametersDescriptor.fromXml(parametersElm);
        }
        Element entityElm = XmlUtil.getElement(elm, "entity");
        if (entityElm != null) {
            entityDescriptor = new EntityDescriptor();
            entityDescriptor.fromXml(entityElm);
        }
        Element resultElm = XmlUtil.getElement(elm, "result");
        if (resultElm != null) {
            resultDescriptor = new ResultDescriptor();
            resultDescriptor.fromXml(resultElm);
        }
        if (websocket == null) {
            websocket = XHelper.readBoolean(elm, "@websocket");
        }
        if (corsSupported == null) {
            corsSupported = XHelper.readBoolean(elm, "@corsSupported");
        }
        if (hideDocs == null) {
            hideDocs = XHelper.readBoolean(elm, "@hideDocs");
        }
        // Entries are appended to the existing list rather than replacing it, and the blank check
        // drops entries with empty text.
        for (Element docElm : XmlUtil.getElements(elm, "documentation")) {
            RestStringWithLang doc = new RestStringWithLang();
            doc.fromXml(docElm);
            if (!TextUtil.isBlank(doc.getValue())) {
                documentation.add(doc);
            }
        }
    }
}
