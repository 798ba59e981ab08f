/*
 * Legal-form dictionary base that adds short forms per locale. These abbreviations take priority
 * in toString. They are carried through fromXML/toXML, readXMLElement/writeXMLElements, copyFrom
 * and getValue, and each of those methods also calls the superclass through super for the base
 * fields.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public abstract class BaseLegalForm
        extends BaseDictionary {

    private static final long serialVersionUID = 7909541554815869209L;

    public BaseLegalForm() {
        super();
    }

    /**
     * Shadows BaseDictionary.Property within this class; it names only the member added here.
     */
    public enum Property {

        abbreviations,
    }

    /**
     * Live map, so changes made through it alter this entity and its serialized form.
     */
    public Map<Locale, String> getAbbreviations() {
        return abbreviations;
    }

    public BaseLegalForm(String uid) {
        super(uid);
    }

    private final Map<Locale, String> abbreviations = new HashMap<Locale, String>();

    /**
     * Prefers an abbreviation for locale, then the English one, and otherwise falls back to the
     * full dictionary chain. Example: abbreviations {en=LLC} with locale ru gives "LLC"; an empty
     * map gives whatever BaseDictionary.toString(locale) returns.
     */
    @Override
    public String toString(Locale locale) {
        String result = MiscUtil.findByLocale(abbreviations, locale);
        if (TextUtil.isBlank(result) && !MiscUtil.equals(locale, Locale.ENGLISH)) {
            result = MiscUtil.findByLocale(abbreviations, Locale.ENGLISH);
        }
        return !TextUtil.isBlank(result) ? result : super.toString(locale);
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        super.fromXML(elm);
        // Cleared first so that parsing replaces earlier content; items sharing a lang keep the
        // last value.
        abbreviations.clear();
        for (Element e : XmlUtil.getElements(elm, "abbreviations/item")) {
            abbreviations.put(TextUtil.str2locale(e.getAttribute("lang")), XmlUtil.getValue(e));
        }
    }

    @Override
    protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
        String tagName = reader.getName().getLocalPart();
        if ("abbreviations".equals(tagName)) {
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                if ("item".equals(reader.getName().getLocalPart())) {
                    abbreviations.put(TextUtil.str2locale(reader.getAttributeValue(null, "lang")), XSHelper.readString(reader));
                } else {
                    XSHelper.skipElement(reader);
                }
            }
            return true;
        }
        // Any tag other than abbreviations is left to BaseDictionary, which returns false for
        // names it does not know either.
        return super.readXMLElement(reader);
    }

    @Override
    public void toXML(Element elm) throws Exception {
        super.toXML(elm);
        for (Map.Entry<Locale, String> e : abbreviations.entrySet()) {
            Element itemElm = XmlUtil.addElement(elm, "abbreviations/item");
            itemElm.setAttribute("lang", e.getKey().toString());
            XmlUtil.setValue(itemElm, e.getValue());
        }
    }

    @Override
    protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
        super.writeXMLElements(writer);
        // No container is written for an empty map.
        if (!abbreviations.isEmpty()) {
            writer.writeStartElement("abbreviations");
            for (Map.Entry<Locale, String> e : abbreviations.entrySet()) {
                XSHelper.writeString(writer, "item", e.getValue(), Collections.singletonMap("lang", e.getKey().toString()));
            }
            writer.writeEndElement();
        }
    }

    @Override
    public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
        super.copyFrom(sourceEntity, newUids, uids);
        BaseLegalForm source = (BaseLegalForm) sourceEntity;
        // Refills this entity's own final map from the source; the copy holds the same strings and
        // locales but not the source's map.
        abbreviations.clear();
        abbreviations.putAll(source.abbreviations);
    }

	@Override
	public Object getValue(String memberId) {
		switch (memberId) {
		case "abbreviations":
			return abbreviations;
		default:
			return super.getValue(memberId);
		}
	}
}
