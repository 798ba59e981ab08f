/*
 * Loads XML metadata documents into keyed maps of enums, validation messages, entities,
 * interfaces, dictionaries, indexes, entity refs and enum refs, merging entries that share an id
 * across documents. Each register call parses one URL, validating against a schema loaded once at
 * class initialisation, and fills the maps. It then instantiates every renamer class the loaded
 * types name and caches it by class name. The instance in use comes from Environment through
 * get(). The getters expose read-only views of the maps, and dispose empties all of them.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.ObjectFactory;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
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

public class MetaRegistry implements Disposable {
	/**
	 * Validating schema read from meta_1_0.xsd beside this class; stays null when loading fails,
	 * and register then parses without validation.
	 */
	private static final Schema SCHEMA;
	static {
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = null;
		// Any failure, including the missing-resource case, is only logged, so class
		// initialisation still succeeds and later parsing is unvalidated.
		try {
			URL schemaUrl = MetaRegistry.class.getResource("meta_1_0.xsd");
			if (schemaUrl == null)
				throw new IllegalStateException("meta_1_0.xsd not found");
			schema = schemaFactory.newSchema(schemaUrl);
		} catch (Exception e) {
			LoggerFactory.getLogger(MetaRegistry.class).error(
					"failed loading XML schema", e);
		}
		SCHEMA = schema;
	}

	/**
	 * Holder idiom: INSTANCE is looked up when Holder is first touched, which is the first get()
	 * outside test mode, and is kept for the life of the class.
	 */
	private static class Holder {
		public static final MetaRegistry INSTANCE = Environment
				.getPublished(MetaRegistry.class);
	}

	/**
	 * Outside test mode returns the cached holder instance; in test mode asks Environment on every
	 * call, so a test can publish a different registry between calls.
	 */
	public static MetaRegistry get() {
		if (!Environment.isTest())
			return Holder.INSTANCE;
		MetaRegistry rv = Environment.getPublished(MetaRegistry.class);
		return rv;
	}

	private final transient Logger log = LoggerFactory.getLogger(getClass());

	private final Map<String, InterfaceType> interfaces = new LinkedHashMap<String, InterfaceType>();
	private final Map<String, EntityType> entities = new LinkedHashMap<String, EntityType>();
	private final Map<String, EntityRef> entityRefs = new LinkedHashMap<String, EntityRef>();

	private final Map<String, EnumRef> enumRefs = new LinkedHashMap<String, EnumRef>();

	private final Map<String, DictionaryType> dictionaries = new LinkedHashMap<String, DictionaryType>();
	private final Map<String, EnumType> enums = new LinkedHashMap<String, EnumType>();
	private final Map<String, ValidationMessagesType> validationMessages = new LinkedHashMap<String, ValidationMessagesType>();
	private final Map<String, IndexType> indexes = new LinkedHashMap<String, IndexType>();

	/**
	 * Renamer instances keyed by fully qualified class name; one instance per class is shared by
	 * every type that names it.
	 */
	private final Map<String, PropertiesRenamer> propertiesRenamers = new HashMap<String, PropertiesRenamer>();
	private final Map<String, EntityRenamer> entityRenamers = new HashMap<String, EntityRenamer>();
	private final Map<String, EnumItemRenamer> enumItemRenamers = new HashMap<String, EnumItemRenamer>();

	/**
	 * Can be called once per metadata URL; an id already present is updated in place through
	 * fromXml on the existing object rather than replaced, so later documents extend earlier ones.
	 */
	public void register(URL meta) throws Exception {
		log.debug("registering meta data from " + meta);
		InputStream strm = meta.openStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness is needed for the schema to match elements during validation.
			factory.setNamespaceAware(true);
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// With a schema set, validation happens during parse and reports through the error
			// handler below.
			if (SCHEMA != null)
				factory.setSchema(SCHEMA);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// Errors and fatal errors print the URL to standard output and rethrow, so parse and
			// register fail on invalid documents; warnings are dropped.
			docBuilder.setErrorHandler(new ErrorHandler() {
				@Override
				public void error(SAXParseException ex) throws SAXException {
					System.out.println(meta);
					throw ex;
				}

				@Override
				public void fatalError(SAXParseException ex)
						throws SAXException {
					System.out.println(meta);
					throw ex;
				}

				@Override
				public void warning(SAXParseException ex) throws SAXException {
				}
			});
			// One Resources per URL is shared by every fromXml call for this document.
			Resources resources = new Resources(meta);
			// The external form is passed as system id so relative references and parse messages
			// resolve against the metadata URL.
			Element root = docBuilder.parse(strm, meta.toExternalForm()).getDocumentElement();
			// Kinds are read in a fixed order: enums, validation messages, entities, interfaces,
			// dictionaries, indexes, then entity refs and enum refs.
			appendElements(this.enums, XmlUtil.getElements(root, "enum"),
					new ObjectFactory<EnumType>() {
						@Override
						public EnumType createObject() {
							return new EnumType();
						}
					}, meta, resources);
			appendElements(this.validationMessages,
					XmlUtil.getElements(root, "validation-messages"),
					new ObjectFactory<ValidationMessagesType>() {
						@Override
						public ValidationMessagesType createObject() {
							return new ValidationMessagesType();
						}
					}, meta, resources);
			appendElements(this.entities,
					XmlUtil.getElements(root, "entity"),
					new ObjectFactory<EntityType>() {
						@Override
						public EntityType createObject() {
							return new EntityType();
						}
					}, meta, resources);
			appendElements(this.interfaces,
					XmlUtil.getElements(root, "interface"),
					new ObjectFactory<InterfaceType>() {
						@Override
						public InterfaceType createObject() {
							return new InterfaceType();
						}
					}, meta, resources);
			appendElements(this.dictionaries,
					XmlUtil.getElements(root, "dict"),
					new ObjectFactory<DictionaryType>() {
						@Override
						public DictionaryType createObject() {
							return new DictionaryType();
						}
					}, meta, resources);
			appendElements(this.indexes,
					XmlUtil.getElements(root, "index"),
					new ObjectFactory<IndexType>() {
						@Override
						public IndexType createObject() {
							return new IndexType();
						}
					}, meta, resources);
			// Entity refs merge by id like appendElements, but no source URL is recorded on them.
			for (Element elm : XmlUtil.getElements(root, "entity-ref")) {
				String id = XHelper.readString(elm, "@id");
				EntityRef item = entityRefs.get(id);
				if (item == null) {
					item = new EntityRef();
					entityRefs.put(id, item);
				}
				item.fromXml(elm, resources);
			}
			// Enum refs are not merged: each element gets a fresh object stored under its getId(),
			// replacing any earlier entry with that id.
			for (Element elm : XmlUtil.getElements(root, "enum-ref")) {
				EnumRef etr = new EnumRef();
				etr.fromXml(elm, resources);
				this.enumRefs.put(etr.getId(), etr);
			}
		} finally {
			strm.close();
		}
		// Setting the system property to exactly "true" skips renamer instantiation; any other
		// value or none runs it.
		if (!"true".equals(System.getProperty("metaregistry.skip-renamers-registration"))) {
			updateRenamers();
		}
		log.info("meta data registered from " + meta);
	}
	

	/**
	 * Scans every type registered so far, not only the new document; the containsKey checks mean
	 * each class is instantiated once across all register calls. Interfaces, validation messages
	 * and indexes name no renamers here.
	 */
	private void updateRenamers() throws Exception {
		for (EntityType et : entities.values()) {
			updateRenamers(et);
		}
		for (EnumRef er : enumRefs.values()) {
			updateRenamers(er);
		}
		for (DictionaryType dt : dictionaries.values()) {
			updateRenamers(dt);
		}

		for (EnumType et : enums.values()) {
			updateRenamers(et);
		}

		for (EntityRef et : entityRefs.values()) {
			updateRenamers(et);
		}
	}

	private void updateRenamers(EnumType et) throws Exception {
		for (String renamer : et.getEnumItemRenamers())
			if (!enumItemRenamers.containsKey(renamer)) {
				// Needs an accessible no-argument constructor; a class not implementing the
				// interface fails the cast, and any exception leaves register after the maps were
				// already filled.
				enumItemRenamers.put(renamer, (EnumItemRenamer) Class.forName(renamer).newInstance());
			}
	}

	private void updateRenamers(DictionaryType dt) throws Exception {
		for (String renamer : dt.getPropertiesRenamers())
			if (!propertiesRenamers.containsKey(renamer)) {
				propertiesRenamers.put(renamer, (PropertiesRenamer) Class.forName(renamer).newInstance());
			}
	}

	private void updateRenamers(EnumRef er) throws Exception {
		for (String renamer : er.getEnumItemRenamers())
			if (!enumItemRenamers.containsKey(renamer)) {
				enumItemRenamers.put(renamer, (EnumItemRenamer) Class.forName(renamer).newInstance());
			}
	}

	private void updateRenamers(EntityRef et) throws Exception {
		for (String renamer : et.getEntityRenamers())
			if (!entityRenamers.containsKey(renamer)) {
				entityRenamers.put(renamer, (EntityRenamer) Class.forName(renamer).newInstance());
			}
	}

	private void updateRenamers(EntityType et) throws Exception {
		for (String renamer : et.getPropertiesRenamers())
			if (!propertiesRenamers.containsKey(renamer)) {
				propertiesRenamers.put(renamer, (PropertiesRenamer) Class.forName(renamer).newInstance());
			}
		for (String renamer : et.getEntityRenamers())
			if (!entityRenamers.containsKey(renamer)) {
				entityRenamers.put(renamer, (EntityRenamer) Class.forName(renamer).newInstance());
			}
	}

	/**
	 * Creates an object through the factory only when the id is new, then applies fromXml and
	 * records the URL. Example: two documents both defining entity "a.B" yield one EntityType with
	 * two sources.
	 */
	private static <T extends BaseType> void appendElements(Map<String, T> map,
			Element[] elements, ObjectFactory<T> factory, URL meta,
			Resources resources) {
		for (Element elm : elements) {
			String id = XHelper.readString(elm, "@id");
			T item = map.get(id);
			if (item == null) {
				item = factory.createObject();
				map.put(id, item);
			}
			item.fromXml(elm, resources);
			item.addSource(meta);
		}
	}

	/**
	 * Returns null when no registered type named this class, or when renamer registration was
	 * skipped.
	 */
	public synchronized PropertiesRenamer findPropertiesRenamer(String className) {
		return propertiesRenamers.get(className);
	}

	public synchronized EntityRenamer findEntityRenamer(String className) {
		return entityRenamers.get(className);
	}

	public synchronized EnumItemRenamer findEnumItemRenamer(String className) {
		return enumItemRenamers.get(className);
	}

	/**
	 * Views, not copies: they show later registrations and become empty after dispose.
	 */
	public Map<String, EnumType> getEnums() {
		return Collections.unmodifiableMap(enums);
	}

	public Map<String, ValidationMessagesType> getValidationMessages() {
		return Collections.unmodifiableMap(validationMessages);
	}

	public Map<String, InterfaceType> getInterfaces() {
		return Collections.unmodifiableMap(interfaces);
	}

	public Map<String, EntityType> getEntities() {
		return Collections.unmodifiableMap(entities);
	}

	/**
	 * Null for an unknown id.
	 */
	public EntityType getEntityType(String id) {
		return entities.get(id);
	}

	public boolean containsEntityType(String id) {
		return entities.containsKey(id);
	}

	public Map<String, EntityRef> getEntityRefs() {
		return Collections.unmodifiableMap(entityRefs);
	}

	public Map<String, EnumRef> getEnumRefs() {
		return Collections.unmodifiableMap(enumRefs);
	}

	public Map<String, DictionaryType> getDictionaries() {
		return Collections.unmodifiableMap(dictionaries);
	}

	public Map<String, IndexType> getIndexes() {
		return Collections.unmodifiableMap(indexes);
	}

	/**
	 * Empties every map, renamers included; SCHEMA is untouched and Holder still refers to this
	 * instance, so get() outside test mode returns it empty until register runs again.
	 */
	@Override
	public void dispose() {
		interfaces.clear();
		entities.clear();
		entityRefs.clear();
		enumRefs.clear();
		dictionaries.clear();
		enums.clear();
		validationMessages.clear();
		indexes.clear();
		propertiesRenamers.clear();
		entityRenamers.clear();
		enumItemRenamers.clear();
		log.debug("disposed");
	}
}
