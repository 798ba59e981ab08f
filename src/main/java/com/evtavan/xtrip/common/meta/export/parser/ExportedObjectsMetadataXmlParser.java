/*
 * Reads one export metadata XML document and merges its entities into a registry. The file is
 * parsed into a DOM, and only the top-level root-entity and entity elements are used. An entity's
 * scalar settings are kept from the first file that gives them. Its properties and collections are
 * rebuilt from each file and replace earlier members with the same id. Every entity and member is
 * passed to reg.addSources with the file URL and its full id.
 */
package com.evtavan.xtrip.common.meta.export.parser;

import com.evtavan.xtrip.common.meta.export.ExportMetaRegistry;
import com.evtavan.xtrip.common.meta.export.ExportedCollectionType;
import com.evtavan.xtrip.common.meta.export.ExportedElementDataType;
import com.evtavan.xtrip.common.meta.export.ExportedEntityType;
import com.evtavan.xtrip.common.meta.export.ExportedPropertyType;
import com.evtavan.xtrip.common.meta.export.ExportedRootEntityType;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads export metadata files into an {@link ExportMetaRegistry}: root-entity and entity elements
 * with property and collection children.
 */
public final class ExportedObjectsMetadataXmlParser {

    /**
     * Adds the entities of the file to the registry. An entity id registered before is extended
     * with the file's members; a member id seen before is replaced. Every entity and member gets the
     * file as a source, under its full id ("entity" or "entity.member").
     */
    public static void updateRegistry(ExportMetaRegistry reg, URL url) throws Exception {
        Element root;
        // The stream is closed right after parsing; only the DOM root element is used after that.
        try (InputStream strm = url.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware parsing lets getTagName return the name with any prefix, so a
            // prefixed "x:entity" is not matched by the checks below.
            factory.setNamespaceAware(true);
            // external entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Passing the URL as the system id lets relative references in the document resolve
            // against the file's location.
            root = factory.newDocumentBuilder().parse(strm, url.toExternalForm()).getDocumentElement();
        }
        // Only direct children of the root are examined; elements with other tag names are
        // skipped.
        for (Element elm : XmlUtil.getChildren(root)) {
            boolean rootEntity = "root-entity".equals(elm.getTagName());
            if (!rootEntity && !"entity".equals(elm.getTagName())) {
                continue;
            }
            // The registry's entity map is keyed by this id, so a later file with the same id
            // extends the same object.
            String id = XHelper.readString(elm, "@id");
            ExportedEntityType entity = reg.getEntities().get(id);
            if (entity == null) {
                // The class is chosen when the id is first registered. If an id first appears as
                // "entity" and later as "root-entity", it stays a plain entity and its root-tag
                // and xsd-namespace are never read.
                entity = rootEntity ? new ExportedRootEntityType() : new ExportedEntityType();
                entity.setId(id);
                reg.getEntities().put(id, entity);
            }
            if (entity instanceof ExportedRootEntityType) {
                ExportedRootEntityType rootType = (ExportedRootEntityType) entity;
                // For root entities, root tag and namespace are set only while blank, so the first
                // file that gives them wins.
                if (TextUtil.isBlank(rootType.getRootTagName())) {
                    rootType.setRootTagName(XHelper.readString(elm, "@root-tag"));
                }
                if (TextUtil.isBlank(rootType.getXsdNamespace())) {
                    rootType.setXsdNamespace(XHelper.readString(elm, "@xsd-namespace"));
                }
            }
            // The same rule applies to the date and date-time formats: a later file cannot change
            // a value already set.
            if (TextUtil.isBlank(entity.getDateFormat())) {
                entity.setDateFormat(XHelper.readString(elm, "@date-format"));
            }
            if (TextUtil.isBlank(entity.getDateTimeFormat())) {
                entity.setDateTimeFormat(XHelper.readString(elm, "@date-time-format"));
            }
            // Called for every file that mentions the entity, including files that only extend it.
            reg.addSources(entity, url, id);
            for (Element propElm : XmlUtil.getElements(elm, "property")) {
                // A new object is created every time, so a property with an id seen before
                // replaces the earlier one instead of merging with it.
                ExportedPropertyType prop = new ExportedPropertyType();
                prop.setId(XHelper.readString(propElm, "@id"));
                // The type is the constant name in any case, e.g. "string" or "bigdecimal".
                prop.setType(ExportedElementDataType.valueOf(XHelper.readString(propElm, "@type").toUpperCase(Locale.ROOT)));
                prop.setEntityId(XHelper.readString(propElm, "@entity-id"));
                entity.getProperties().put(prop.getId(), prop);
                reg.addSources(prop, url, id + '.' + prop.getId());
            }
            for (Element collElm : XmlUtil.getElements(elm, "collection")) {
                // Like properties, a collection whose id was seen before is replaced as a whole,
                // including its possible elements.
                ExportedCollectionType coll = new ExportedCollectionType();
                coll.setId(XHelper.readString(collElm, "@id"));
                coll.setExtenderClass(XHelper.readString(collElm, "@extender"));
                // Element tag name to entity id, in document order.
                for (Element itemElm : XmlUtil.getElements(collElm, "element")) {
                    // Entries come from the "element" children of this collection only.
                    coll.getPossibleElements().put(XHelper.readString(itemElm, "@name"), XHelper.readString(itemElm, "@entity-id"));
                }
                entity.getCollections().put(coll.getId(), coll);
                reg.addSources(coll, url, id + '.' + coll.getId());
            }
        }
    }

    /**
     * Static methods only, so the class is never instantiated.
     */
    private ExportedObjectsMetadataXmlParser() {
    }
}
