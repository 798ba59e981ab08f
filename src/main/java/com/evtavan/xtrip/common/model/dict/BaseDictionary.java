/*
 * Base entity for reference-data objects. It holds a code, a uid linking to a remote host, an
 * update-forbidden flag, audit timestamps and authors, source and version notes, and three owned
 * collections: codes per code system, names per locale, and spelling variants. The same fields
 * pass through the DOM path (fromXML/toXML), the streaming path (readXMLElement/writeXMLElements),
 * copyFrom and name-based access (getValue/setValue), so a new field must be added to each of them
 * to survive every round trip. The collections are final and handed out live; fromXML, copyFrom
 * and setValue clear and refill them rather than replacing them.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.UUIDGenerator;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public abstract class BaseDictionary extends BaseEntity {

    private static final long serialVersionUID = 1343190411761137939L;

    /**
     * Gives each new instance a freshly generated UUID string as its uid; the String constructor
     * keeps a uid that is already known.
     */
    public BaseDictionary() {
        super(UUIDGenerator.generate(true).toString());
    }

    public BaseDictionary(String uid) {
        super(uid);
    }

    /*
     * Код справочного объекта.
     */
    private String code;

    /**
     * Constant names match the member ids used by getValue/setValue and the XML element names;
     * dataSource and versionNotes are handled by those methods but have no constant here.
     */
    public enum Property {

        code,

        remoteUid,

        notUpdatable,

        created,

        modified,

        createdBy,

        modifiedBy,

        codeVariants,

        translations,

        spellVariants
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        code = value;
    }

    /**
     * Возвращает uid, по которому поддерживается связь с объектом, находящимся на удаленном хосте.
     */
    private String remoteUid;

    public String getRemoteUid() {
        return remoteUid;
    }

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }

    /**
     * Возвращает {@code true}, если обновление данного справочника запрещено.
     */
    private boolean notUpdatable;

    public boolean isNotUpdatable() {
        return notUpdatable;
    }

    public void setNotUpdatable(boolean notUpdatable) {
        this.notUpdatable = notUpdatable;
    }

    /**
     * Defaults to construction time; fromXML and readXMLElement overwrite it with the value read
     * from XML, so a parsed entity carries its stored timestamp.
     */
    private Date created = new Date();

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date value) {
        this.created = value;
    }

    private Date modified = new Date();

    public Date getModified() {
        return modified;
    }

    public void setModified(Date value) {
        this.modified = value;
    }

    private String createdBy;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    private String modifiedBy;

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String value) {
        this.modifiedBy = value;
    }
    
    /**
     * Возвращает текстовое описание источника данных.
     */
    private String dataSource;
    public String getDataSource() {
    	return dataSource;
    }
    public void setDataSource(String dataSource) {
    	this.dataSource = dataSource;
    }
    
    /**
     * Возвращет дополнительное текстовое описание того, что произошло с
     * данным объектом.
     */
    private String versionNotes;
    public String getVersionNotes() {
    	return versionNotes;
    }
    public void setVersionNotes(String versionNotes) {
    	this.versionNotes = versionNotes;
    }

    /**
     * Возвращает альтернативные коды идентификации в разбивку по кодовым системам
     * (ключ - кодовая система, значение - код).
     */
    private final Map<String, String> codeVariants = new HashMap<String, String>();

    /**
     * Returns the live map, not a copy, so changes made through it alter this entity and what
     * toXML and writeXMLElements emit. Each code system maps to one code; a second put for the
     * same system replaces the first.
     */
    public Map<String, String> getCodeVariants() {
        return this.codeVariants;
    }

    /**
     * Возвращает переводы наименований и алиасов.
     */
    private final Map<Locale, String> translations = new HashMap<Locale, String>();

    public Map<Locale, String> getTranslations() {
        return this.translations;
    }

    /**
     * Возвращает варианты написания. Пример: Шереметьево, Шереметьевo, Sheremetyev, Sheremetyevo, ...
     */
    private final Set<String> spellVariants = new LinkedHashSet<String>();

    /**
     * Live set; LinkedHashSet keeps insertion order, so items are serialized in the order added,
     * and adding an existing spelling changes nothing.
     */
    public Set<String> getSpellVariants() {
        return this.spellVariants;
    }

    /**
     * Reads the superclass fields first, then every base field from child elements; notUpdatable
     * defaults to false when XHelper finds no value.
     */
    @Override
    public void fromXML(Element elm) throws Exception {
        super.fromXML(elm);
        code = XHelper.readString(elm, "code");
        remoteUid = XHelper.readString(elm, "remoteUid");
        notUpdatable = XHelper.readBoolean(elm, "notUpdatable", false);
        created = XHelper.readDate(elm, "created");
        modified = XHelper.readDate(elm, "modified");
        createdBy = XHelper.readString(elm, "createdBy");
        modifiedBy = XHelper.readString(elm, "modifiedBy");
        dataSource = XHelper.readString(elm, "dataSource");
        versionNotes = XHelper.readString(elm, "versionNotes");
        // Clearing first makes this a full replace rather than a merge with earlier state; when
        // two items share a codeSystem, the later one wins.
        codeVariants.clear();
        for (Element e : XmlUtil.getElements(elm, "codeVariants/item")) {
            codeVariants.put(e.getAttribute("codeSystem"), XmlUtil.getValue(e));
        }
        translations.clear();
        for (Element e : XmlUtil.getElements(elm, "translations/item")) {
            // The lang attribute becomes a Locale through TextUtil.str2locale; items with the same
            // lang collapse to the last one read.
            translations.put((e.getAttribute("lang") != null) ? TextUtil.str2locale(e.getAttribute("lang")) : null, XmlUtil.getValue(e));
        }
        spellVariants.clear();
        for (Element e : XmlUtil.getElements(elm, "spellVariants/item")) {
            spellVariants.add(XmlUtil.getValue(e));
        }
    }

    /**
     * Streaming counterpart of fromXML. It consumes the child element whose local name it knows
     * and returns true; for any other name it reads nothing and returns false.
     */
    @Override
    protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
        String tagName = reader.getName().getLocalPart();
        if ("code".equals(tagName)) {
            code = XSHelper.readString(reader);
            return true;
        } else if ("remoteUid".equals(tagName)) {
            remoteUid = XSHelper.readString(reader);
            return true;
        } else if ("notUpdatable".equals(tagName)) {
            notUpdatable = XSHelper.readBoolean(reader, false);
            return true;
        } else if ("created".equals(tagName)) {
            created = XSHelper.readDate(reader);
            return true;
        } else if ("modified".equals(tagName)) {
            modified = XSHelper.readDate(reader);
            return true;
        } else if ("createdBy".equals(tagName)) {
            createdBy = XSHelper.readString(reader);
            return true;
        } else if ("modifiedBy".equals(tagName)) {
            modifiedBy = XSHelper.readString(reader);
            return true;
        } else if ("dataSource".equals(tagName)) {
            dataSource = XSHelper.readString(reader);
            return true;
        } else if ("versionNotes".equals(tagName)) {
            versionNotes = XSHelper.readString(reader);
            return true;
        }
        else if ("codeVariants".equals(tagName)) {
            // nextTag moves to the next start or end tag, and the container's end tag ends the
            // loop. Non-item children go to XSHelper.skipElement so the loop resumes at the next
            // sibling.
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                if ("item".equals(reader.getName().getLocalPart())) {
                    codeVariants.put(reader.getAttributeValue(null, "codeSystem"), XSHelper.readString(reader));
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            return true;
        } else if ("translations".equals(tagName)) {
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                if ("item".equals(reader.getName().getLocalPart())) {
                    // A missing lang attribute yields a null Locale key instead of a str2locale
                    // call with null.
                    translations.put((reader.getAttributeValue(null, "lang") != null) ? TextUtil.str2locale(reader
                            .getAttributeValue(null, "lang")) : null, XSHelper.readString(reader));
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            return true;
        } else if ("spellVariants".equals(tagName)) {
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                if ("item".equals(reader.getName().getLocalPart())) {
                    spellVariants.add(XSHelper.readString(reader));
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the superclass fields first, then the base fields and one item per collection entry,
     * using the same names that fromXML reads.
     */
    @Override
    public void toXML(Element elm) throws Exception {
        super.toXML(elm);
        XHelper.writeString(elm, "code", code);
        XHelper.writeString(elm, "remoteUid", remoteUid);
        XHelper.writeBoolean(elm, "notUpdatable", notUpdatable);
        XHelper.writeDate(elm, "created", created);
        XHelper.writeDate(elm, "modified", modified);
        XHelper.writeString(elm, "createdBy", createdBy);
        XHelper.writeString(elm, "modifiedBy", modifiedBy);
        XHelper.writeString(elm, "dataSource", dataSource);
        XHelper.writeString(elm, "versionNotes", versionNotes);
        for (Map.Entry<String, String> e : codeVariants.entrySet()) {
            Element itemElm = XmlUtil.addElement(elm, "codeVariants/item");
            itemElm.setAttribute("codeSystem", e.getKey());
            XmlUtil.setValue(itemElm, e.getValue());
        }
        for (Map.Entry<Locale, String> e : translations.entrySet()) {
            Element itemElm = XmlUtil.addElement(elm, "translations/item");
            itemElm.setAttribute("lang", (e.getKey() != null) ? e.getKey().toString() : null);
            XmlUtil.setValue(itemElm, e.getValue());
        }
        for (String s : spellVariants) {
            XmlUtil.setValue(XmlUtil.addElement(elm, "spellVariants/item"), s);
        }
    }

    /**
     * Emits the base fields after the superclass elements, with the same names and order as toXML.
     */
    @Override
    protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
        super.writeXMLElements(writer);
        XSHelper.writeString(writer, "code", code);
        XSHelper.writeString(writer, "remoteUid", remoteUid);
        XSHelper.writeBoolean(writer, "notUpdatable", notUpdatable);
        XSHelper.writeDate(writer, "created", created);
        XSHelper.writeDate(writer, "modified", modified);
        XSHelper.writeString(writer, "createdBy", createdBy);
        XSHelper.writeString(writer, "modifiedBy", modifiedBy);
        XSHelper.writeString(writer, "dataSource", dataSource);
        XSHelper.writeString(writer, "versionNotes", versionNotes);
        // An empty collection writes no container at all, and when reading, an absent container
        // leaves that collection as it was. HashMap entries come out in no defined order.
        if (!codeVariants.isEmpty()) {
            writer.writeStartElement("codeVariants");
            for (Map.Entry<String, String> e : codeVariants.entrySet()) {
                // Each entry becomes an item element whose codeSystem attribute carries the map
                // key and whose text carries the code.
                XSHelper.writeString(writer, "item", e.getValue(), Collections.singletonMap("codeSystem", e.getKey()));
            }
            writer.writeEndElement();
        }
        if (!translations.isEmpty()) {
            writer.writeStartElement("translations");
            for (Map.Entry<Locale, String> e : translations.entrySet()) {
                XSHelper.writeString(writer, "item", e.getValue(),
                        Collections.singletonMap("lang", (e.getKey() != null) ? e.getKey().toString() : null));
            }
            writer.writeEndElement();
        }
        if (!spellVariants.isEmpty()) {
            writer.writeStartElement("spellVariants");
            for (String s : spellVariants) {
                XSHelper.writeString(writer, "item", s);
            }
            writer.writeEndElement();
        }
    }

    /**
     * Copies every base field after the superclass copy; newUids and uids are only passed on to
     * super. The cast throws ClassCastException if the source is not a BaseDictionary.
     */
    @Override
    public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
        super.copyFrom(sourceEntity, newUids, uids);
        BaseDictionary source = (BaseDictionary) sourceEntity;
        code = source.code;
        remoteUid = source.remoteUid;
        notUpdatable = source.notUpdatable;
        // Date is mutable, so each copy gets its own instance and a later change to one entity's
        // timestamp does not show in the other.
        created = XCloneHelper.cloneDate(source.created);
        modified = XCloneHelper.cloneDate(source.modified);
        createdBy = source.createdBy;
        modifiedBy = source.modifiedBy;
        dataSource = source.dataSource;
        versionNotes = source.versionNotes;
        // The final collections are emptied and refilled, so this entity keeps its own containers
        // while sharing the String and Locale elements, both of which are immutable.
        codeVariants.clear();
        codeVariants.putAll(source.codeVariants);
        translations.clear();
        translations.putAll(source.translations);
        spellVariants.clear();
        spellVariants.addAll(source.spellVariants);
    }

    public abstract <D extends BaseDictionary, R extends DictionaryReference<D>>R toReference();

    @Override
    public String toString() {
        return toString(LocaleManager.get().getCurrentLocale());
    }

    /**
     * Falls back step by step: translation for locale, English translation, any translation, IATA
     * code with suffix, CRT code with suffix, plain code, then toSimpleString. Example: with no
     * translations and codeVariants {IATA=ABC} the result is "ABC (IATA)"; with only {CRT=X1} it
     * is "X1 (CRT)".
     */
    public String toString(Locale locale) {
        String result = MiscUtil.findByLocale(translations, locale);
        // The English retry is skipped when the requested locale already equals Locale.ENGLISH,
        // because it would repeat the same lookup.
        if (TextUtil.isBlank(result) && !MiscUtil.equals(locale, Locale.ENGLISH)) {
            result = MiscUtil.findByLocale(translations, Locale.ENGLISH);
        }
        if (TextUtil.isBlank(result) && !translations.isEmpty()) {
            // Takes whichever value the HashMap iterator yields first, so the chosen translation
            // is not defined when several exist.
            result = translations.values().iterator().next();
        }
        if (TextUtil.isBlank(result)) {
            result = getCodeVariants().get("IATA");
            if (result == null) {
                result = getCodeVariants().get("CRT");
                if (result == null) {
                    result = getCode();
                } else {
                    result = result + " (" + "CRT" + ")";
                }
            } else {
                result = result + " (" + "IATA" + ")";
            }
        }
        return !TextUtil.isBlank(result) ? result : toSimpleString();
    }

    /**
     * Last resort when no text was found, for example "{com.example.Airport: code=null}" for an
     * entry without a code.
     */
    protected String toSimpleString() {
        return String.format("{%s: code=%s}", getClass().getName(), code);
    }

	/**
	 * Collections come back live and notUpdatable is boxed into a Boolean; unknown ids go to the
	 * superclass.
	 */
	@Override
	public Object getValue(String memberId) {
		switch (memberId) {
		case "code":
			return code;
		case "remoteUid":
			return remoteUid;
		case "notUpdatable":
			return notUpdatable;
		case "created":
			return created;
		case "modified":
			return modified;
		case "createdBy":
			return createdBy;
		case "modifiedBy":
			return modifiedBy;
		case "dataSource":
			return dataSource;
		case "versionNotes":
			return versionNotes;
		case "codeVariants":
			return codeVariants;
		case "translations":
			return translations;
		case "spellVariants":
			return spellVariants;
		default:
			return super.getValue(memberId);
		}
	}

	/**
	 * Scalar casts throw ClassCastException on a wrong type, and a null notUpdatable throws
	 * NullPointerException when unboxed. The collection casts are unchecked, so wrong element
	 * types surface only when the elements are later read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(String memberId, Object value) {
		switch (memberId) {
		case "code":
			code = (String) value;
			break;
		case "remoteUid":
			remoteUid = (String) value;
			break;
		case "notUpdatable":
			notUpdatable = (Boolean) value;
			break;
		case "created":
			created = (Date) value;
			break;
		case "modified":
			modified = (Date) value;
			break;
		case "createdBy":
			createdBy = (String) value;
			break;
		case "modifiedBy":
			modifiedBy = (String) value;
			break;
		case "dataSource":
			dataSource = (String) value;
			break;
		case "versionNotes":
			versionNotes = (String) value;
			break;
		case "codeVariants":
			// Collection members replace contents in place. The value must be non-null and of the
			// cast type.
			codeVariants.clear();
			codeVariants.putAll((Map<String, String>) value);
			break;
		case "translations":
			translations.clear();
			translations.putAll((Map<Locale, String>) value);
			break;
		case "spellVariants":
			spellVariants.clear();
			spellVariants.addAll((Collection<String>) value);
			break;
		default:
			super.setValue(memberId, value);
			break;
		}
	}
}
