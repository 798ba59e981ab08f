/*
 * Collects REST API metadata from XML documents into one registry whose maps are keyed by element
 * id. Each register call opens a URL and parses it against the bundled schema when that schema
 * loaded. It then hands each listed element kind to its model object's fromXml, updating ids
 * already present in place, so several documents can build up one element. Service groups,
 * operations and pages are attached to services afterwards, which is why services must be known
 * before them. The getters expose read-only views of the maps, and dispose empties everything.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.ObjectFactory;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Registry of REST API meta data.
 */
public class RestMetaRegistry implements Disposable {
	private final transient Logger log=LoggerFactory.getLogger(getClass());

	/**
	 * Initialized by the JVM on first use of Holder, so the published instance is looked up once
	 * and then cached.
	 */
	private static class Holder {
		public static final RestMetaRegistry INSTANCE = Environment.getPublished(RestMetaRegistry.class);

	}

	/**
	 * Outside tests returns the cached instance; in tests it looks the instance up on every call
	 * instead.
	 */
	public static RestMetaRegistry get(){
		if(!Environment.isTest())
			return Holder.INSTANCE;
		return Environment.getPublished(RestMetaRegistry.class);
	}


	/**
	 * Null when the schema could not be loaded; documents are then parsed without validation.
	 */
	private static final Schema SCHEMA;

	static{
		SchemaFactory schemaFactory = SchemaFactory.newInstance(
				"http://www.w3.org/2001/XMLSchema");
		Schema schema = null;
		try {
			// Resolved relative to this class's package on the class path.
			URL schemaUrl = RestMetaRegistry.class.getResource("restmodel_1_0.xsd");
			if (schemaUrl == null)
				throw new IllegalStateException("restmodel_1_0.xsd not found");
			schema = schemaFactory.newSchema(schemaUrl);
		} catch (Exception e) {
			LoggerFactory.getLogger(RestMetaRegistry.class).error("failed loading XML schema",e);
		}
		SCHEMA=schema;
	}

	/**
	 * URLs each element was read from, keyed by element id only, so elements of different kinds
	 * sharing an id share one list.
	 */
	private final Map<String,List<URL>> sources=new HashMap<>();
	/**
	 * Insertion-ordered maps keep the order in which ids were first registered, and the getters
	 * expose that order.
	 */
	private final Map<String,RestEntityType> entities=new LinkedHashMap<>();
	private final Map<String,RestEnumType> enums=new LinkedHashMap<>();
	private final Map<String,RestValidationMessagesType> validationMessages=new LinkedHashMap<>();
	private final Map<String,RestInformationMessagesType> informationMessages=new LinkedHashMap<>();
	private final Map<String,RestService> services=new LinkedHashMap<>();
	private final Map<String, RestInterfaceType> interfaces= new LinkedHashMap<>();


	@SuppressWarnings("Convert2Diamond")
    public void register(URL meta) throws Exception{
		log.debug("registering meta data from " + meta);
		InputStream strm=meta.openStream();
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			if(SCHEMA!=null) {
				factory.setSchema(SCHEMA);
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Warnings are ignored; errors and fatal errors print the source URL and rethrow, so
			// any schema violation stops register.
			docBuilder.setErrorHandler(new ErrorHandler() {
				@Override
				public void warning(SAXParseException ex) {
				}

				@Override
				public void error(SAXParseException ex) throws SAXException {
					System.out.println(meta);
					throw ex;
				}

				@Override
				public void fatalError(SAXParseException ex) throws SAXException {
					System.out.println(meta);
					throw ex;
				}
			});

			// One Resources, built from the same URL, is passed to every fromXml call for this
			// document.
			Resources resources = new Resources(meta);

			// The URL's external form is given as the system id, so relative references and parse
			// messages refer to the document's location.
			Element root = docBuilder.parse(strm, meta.toExternalForm()).getDocumentElement();
			appendElements(entities, XmlUtil.getElements(root, "entity"), new ObjectFactory<RestEntityType>() {
				@Override
				public RestEntityType createObject() {
					return new RestEntityType();
				}
			}, meta,resources);
			appendElements(enums, XmlUtil.getElements(root, "enum"), new ObjectFactory<RestEnumType>() {
				@Override
				public RestEnumType createObject() {
					return new RestEnumType();
				}
			}, meta,resources);
			appendElements(validationMessages, XmlUtil.getElements(root, "validation-messages"), new ObjectFactory<RestValidationMessagesType>() {
				@Override
				public RestValidationMessagesType createObject() {
					return new RestValidationMessagesType();
				}
			}, meta,resources);
			appendElements(informationMessages, XmlUtil.getElements(root, "information-messages"), new ObjectFactory<RestInformationMessagesType>() {
				@Override
				public RestInformationMessagesType createObject() {
					return new RestInformationMessagesType();
				}
			}, meta,resources);
			// Services must be appended before the service-group, service-operation and
			// service-page loops below, which look them up by service-id.
			appendElements(services, XmlUtil.getElements(root, "service"), new ObjectFactory<RestService>() {
				@Override
				public RestService createObject() {
					return new RestService();
				}
			}, meta,resources);
			appendElements(interfaces,XmlUtil.getElements(root, "interface"),new ObjectFactory<RestInterfaceType>(){
				@Override
				public RestInterfaceType createObject(){
					return new RestInterfaceType();
				}
			},meta,resources);
			// Groups naming an unknown service are logged and skipped; an existing group with the
			// same id is updated in place, so one group can be spread over documents.
			for(Element elm : XmlUtil.getElements(root, "service-group")) {
				String id=XHelper.readString(elm, "@id");
				String serviceId=XHelper.readString(elm, "@service-id");
				RestService service=services.get(serviceId);
				if(service==null){
					log.error(String.format("unknown service %s for group %s",serviceId,id));
					continue;
				}
				RestServiceGroup group=service.getGroups().get(id);
				if(group==null) {
					group = new RestServiceGroup();
					service.getGroups().put(id, group);
				}
				group.fromXml(elm,resources);
				addSource(group, meta);
			}
			// Unlike groups and pages, an operation id may be declared only once per service
			// across all registered documents.
			for(Element elm : XmlUtil.getElements(root, "service-operation")) {
				String id=XHelper.readString(elm, "@id");
				String serviceId=XHelper.readString(elm, "@service-id");
				RestService service=services.get(serviceId);
				if(service==null){
					log.error(String.format("unknown service %s for operation %s",serviceId,id));
					continue;
				}
				RestServiceOperation op=service.getOperations().get(id);
				if(op!=null) {
					// The duplicate is parsed only so its id, method and path can appear in the
					// message next to those of the existing operation.
					RestServiceOperation dup = new RestServiceOperation();
					dup.fromXml(elm,resources);
					throw new IllegalStateException(String.format("Service operations duplication detected.%n1: id = %s, method = %s, path = %s%n2: id = %s, method = %s, path = %s%nIDs must differ.", op.getId(), op.getMethod(), op.getPath(), dup.getId(), dup.getMethod(), dup.getPath()));
				}
				op = new RestServiceOperation();
				service.getOperations().put(id, op);
				op.fromXml(elm,resources);
				addSource(op, meta);
			}
			for(Element elm : XmlUtil.getElements(root, "service-page")) {
				String id=XHelper.readString(elm, "@id");
				String serviceId=XHelper.readString(elm, "@service-id");
				RestService service=services.get(serviceId);
				if(service==null){
					log.error(String.format("unknown service %s for page %s",serviceId,id));
					continue;
				}
				RestServicePage page=service.getPages().get(id);
				if(page==null) {
					page = new RestServicePage();
					service.getPages().put(id, page);
				}
				page.fromXml(elm,resources);
				addSource(page, meta);
			}
		}finally{
			// Closed even when parsing or merging throws.
			strm.close();
		}
		log.info("meta data registered from " + meta);
	}

	/**
	 * Returns the internal list itself when present, so it reflects later registrations; an id
	 * never registered gives an empty list.
	 */
	public Collection<URL> getSources(BaseRestMetaElement metaElm){
		List<URL> result=sources.get(metaElm.getId());
		return result==null?Collections.<URL>emptyList():result;
	}

	/**
	 * Read-only views backed by the live maps; later register or dispose calls show through them.
	 */
	public Map<String, RestEntityType> getEntities(){
		return Collections.unmodifiableMap(entities);
	}

	public Map<String, RestEnumType> getEnums(){
		return Collections.unmodifiableMap(enums);
	}

	public Map<String,RestValidationMessagesType> getValidationMessages() {
		return Collections.unmodifiableMap(validationMessages);
	}

	public Map<String,RestInformationMessagesType> getInformationMessages() {
		return Collections.unmodifiableMap(informationMessages);
	}

	public Map<String, RestService> getServices(){
		return Collections.unmodifiableMap(services);
	}

	public Map<String, RestInterfaceType> getInterfaces(){
		return Collections.unmodifiableMap(interfaces);
	}
	/**
	 * Creates the list on first use and adds each URL once, so registering the same document again
	 * leaves a single entry.
	 */
	private void addSource(BaseRestMetaElement metaElm, URL source){
		List<URL> list=sources.get(metaElm.getId());
		if(list==null){
			list=new ArrayList<>();
			sources.put(metaElm.getId(), list);
		}
		if(!list.contains(source)){
			list.add(source);
		}
	}

	/**
	 * Creates an item only for an id not yet present, then always applies fromXml, so a repeated
	 * id merges the later element into the existing object. Both URLs are then recorded. Example:
	 * entity "trip" in documents A and B yields one RestEntityType with sources [A, B].
	 */
	private <T extends BaseRestMetaElement> void appendElements(Map<String, T> map,
																Element[] elements,
																ObjectFactory<T> factory,
																URL meta, Resources resources){
		for(Element elm : elements){
			String id=XHelper.readString(elm, "@id");
			T item=map.get(id);
			if(item==null) {
				item = factory.createObject();
				map.put(id, item);
			}
			item.fromXml(elm, resources);
			addSource(item, meta);
		}
	}

	@Override
	public void dispose() {
		services.clear();
		enums.clear();
		validationMessages.clear();
		informationMessages.clear();
		entities.clear();
		sources.clear();
		interfaces.clear();
		log.debug("disposed");
	}


}
