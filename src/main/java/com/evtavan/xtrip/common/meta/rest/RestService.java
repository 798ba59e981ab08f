/*
 * Models one REST service read from XML: paths, forward target, documentation, type handlers and
 * discriminators, and interceptors. It also holds maps of operations, groups and pages, which the
 * registry fills from separate elements by service-id. fromXml may run again for the same id when
 * another document declares the service. Scalar attributes keep the first non-blank value, list
 * entries are appended on each call, and customer-facing is reread every time.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * REST API service.
 */
@SuppressWarnings({"RedundantIfStatement", "unused"})
public class RestService extends BaseServiceMetaElement {
    private String path;
    private String webSocketPath;
    private String validatingPathSuffix;
    private String forward;

	@SuppressWarnings("unused")
    public enum AppliedTo{ALL,NONE}

    // Interceptors hold only a class name, read from the element's own text; the package-private
    // constructors mean only this package creates them.
    public abstract static class BaseInterceptorDescriptor{
        private String className;
		BaseInterceptorDescriptor(){
		}

        /**
         * Returns interceptor class name.
         */
        public String getClassName(){
            return className;
        }

        void fromXml(Element elm){
            className=XHelper.readString(elm,".");
        }
    }

    public static class GenericInterceptorDescriptor extends BaseInterceptorDescriptor{
		GenericInterceptorDescriptor(){
		}
    }

    // Adds where the interceptor applies and whether it also runs on exceptions.
    public static class AuthInterceptorDescriptor extends BaseInterceptorDescriptor{
        private AppliedTo appliedTo;
        private boolean onException;

		AuthInterceptorDescriptor(){
		}

        /**
         * Returns where the interceptor should be applied: to all or to none.
         */
        public AppliedTo getAppliedTo() {
            return appliedTo;
        }

        /**
         * Returns if interceptor should be applied to exceptions.
         */
        public boolean isOnException() {
            return onException;
        }

        @Override
        void fromXml(Element elm){
            super.fromXml(elm);
            // Matches the attribute against ALL and NONE ignoring case.
            appliedTo= XHelper.readCaseInsensitiveEnum(elm,"@applied-to",AppliedTo.class);
            onException=XHelper.readBoolean(elm, "@onException");
        }
    }

    // Accumulates across repeated fromXml calls; blank entries are dropped.
    private final List<RestStringWithLang> documentation = new ArrayList<>();
    // Used by getDocHandler whenever no declaration has set a non-blank handler.
    private static final String DEFAULT_DOC_HANDLER = "com.evtavan.xtrip.server.model.rest.standard.StandardDocGenerator";
    private String docHandler;
    private boolean customerFacing;
    private final List<String> typeHandlers=new ArrayList<>();
    private final List<String> typeDiscriminators=new ArrayList<>();
    private final List<BaseInterceptorDescriptor> interceptors=new ArrayList<>();
    // Filled by the registry, not by fromXml; operation ids are unique per service, while groups
    // and pages merge by id.
    private final Map<String, RestServiceOperation> operations=new LinkedHashMap<>();
    private final Map<String, RestServiceGroup> groups=new LinkedHashMap<>();
    private final Map<String, RestServicePage> pages=new LinkedHashMap<>();

	// Package-private: instances come from the registry's factory.
	RestService() {
    }

    /**
     * Returns service path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns service web socket path.
     */
    public String getWebSocketPath() {
        return webSocketPath;
    }

    /**
     * Returns service path suffix for validating requests
     */
    public String getValidatingPathSuffix() {
        return validatingPathSuffix;
    }

    /**
     * Returns service forward target.
     */
    public String getForward() {
        return forward;
    }

    /**
     * Returns service documentation for different languages
     */
    public List<RestStringWithLang> getDocumentation(){
        // Returns the internal list, not a copy, so changes made by callers affect the service.
        return documentation;
    }

    /**
     * Returns name of the class that generates documentation for this service; the standard
     * generator when no declaration names one.
     */
    public String getDocHandler(){
        return TextUtil.isBlank(docHandler) ? DEFAULT_DOC_HANDLER : docHandler;
    }

    /**
     * Returns true if the service is customer-facing.
     */
    public boolean isCustomerFacing(){
        return customerFacing;
    }

    /**
     * Returns service specific type handlers.
     */
    public List<String> getTypeHandlers(){
        return typeHandlers;
    }

    /**
     * Returns service specific type discriminators.
     */
    public List<String> getTypeDiscriminators(){
        return typeDiscriminators;
    }

	/**
	 * Returns list of service specific interceptor descriptors.
	 */
    public List<BaseInterceptorDescriptor> getInterceptors(){
        return interceptors;
    }

    /**
     * Returns service operations by id.
     */
    public Map<String, RestServiceOperation> getOperations() {
        return operations;
    }

    /**
     * Returns service groups by id.
     */
    public Map<String, RestServiceGroup> getGroups() {
        return groups;
    }

	/**
	 * Returns service pages by id.
	 */
    public Map<String, RestServicePage> getPages(){
        return pages;
    }

	@Override
    protected void fromXml(Element elm, Resources res){
		super.fromXml(elm, res);
		// Only the first non-blank value is kept, so a later document cannot override a path that
		// is already set.
		if(TextUtil.isBlank(path)) {
			path = XHelper.readString(elm, "@path");
		}
		if(TextUtil.isBlank(webSocketPath)) {
			webSocketPath = XHelper.readString(elm, "@websocket-path");
		}
		if(TextUtil.isBlank(validatingPathSuffix)) {
			validatingPathSuffix = XHelper.readString(elm, "@validating-path-suffix");
		}
		if(TextUtil.isBlank(forward)) {
			forward = XHelper.readString(elm, "@forward");
		}
		for(Element docElm: XmlUtil.getElements(elm, "documentation")) {
			RestStringWithLang doc = new RestStringWithLang();
			doc.fromXml(docElm);
			if(!TextUtil.isBlank(doc.getValue())) {
				documentation.add(doc);
			}
		}
		if(TextUtil.isBlank(docHandler)) {
			// Read through the doc-handler path rather than an @ attribute; as with the paths, the
			// first non-blank value wins.
			docHandler = XHelper.readString(elm, "doc-handler");
		}
		// Overwritten on each call, so the last declaration decides; a missing attribute resets it
		// to false.
		customerFacing=XHelper.readBoolean(elm,"@customer-facing",false);
        // Non-blank handler and discriminator names are appended in document order, and duplicates
        // are not removed.
        for(Element handlerElm : XmlUtil.getElements(elm,"type-handler")){
            String value=XmlUtil.getValue(handlerElm);
            if(!TextUtil.isBlank(value)) {
                typeHandlers.add(value);
            }
        }
        for(Element discriminatorElm : XmlUtil.getElements(elm,"type-discriminator")){
            String value=XmlUtil.getValue(discriminatorElm);
            if(!TextUtil.isBlank(value)) {
                typeDiscriminators.add(value);
            }
        }
        // Walks the children in document order so generic and auth interceptors keep their
        // relative order; other tags are skipped.
        for (Element childElm : XmlUtil.getChildren(elm)) {
            BaseInterceptorDescriptor descr=null;
            if("generic-interceptor".equals(childElm.getTagName())){
                descr=new GenericInterceptorDescriptor();
	            descr.fromXml(childElm);
            }else if("auth-interceptor".equals(childElm.getTagName())){
                descr=new AuthInterceptorDescriptor();
	            descr.fromXml(childElm);
            }
            if(descr!=null) {
               interceptors.add(descr);
            }
        }
    }
}
