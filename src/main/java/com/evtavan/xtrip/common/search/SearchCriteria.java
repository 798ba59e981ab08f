/*
 * Holds the criteria, restriction groups, sort orders and locales of a query, plus an optional
 * free-text pattern, and moves them between the object and XML in two ways: a DOM Element tree and
 * a StAX stream. The DOM reader clears each collection before filling it, while the stream reader
 * appends to whatever is already present, so a reused instance keeps its earlier entries there.
 * clone and copyFrom build a deep copy through XCloneHelper. toString(StringBuilder) renders the
 * WHERE and ORDER BY tail of the text that SearchQuery.toString starts.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Query criteria
 */
public class SearchCriteria implements Serializable, XSerializable, XSSerializable, XCloneable {
    private final static long serialVersionUID = -7658839244842982643L;
    /**
     * Kept in insertion order; toString joins them with AND in this same order.
     */
    private final ArrayList<SearchCriterion> criterions = new ArrayList<SearchCriterion>();
    private final ArrayList<RestrictionGroup> restrictions = new ArrayList<RestrictionGroup>();
    /**
     * Property name to sort direction. LinkedHashMap keeps the first insertion position of each
     * key, so a repeated property overwrites its direction but stays where it was first added,
     * which fixes the ORDER BY sequence.
     */
    private final LinkedHashMap<String, SortOrder> orders = new LinkedHashMap<String, SortOrder>();
    /**
     * Keyed by each item's property attribute, as orders is; a repeated key keeps one entry
     * holding the last value read.
     */
    private final LinkedHashMap<String, String> locales = new LinkedHashMap<String, String>();
    /**
     * May be null or blank; toString emits a FREETEXT clause only when TextUtil.isBlank reports it
     * is not blank.
     */
    private String freeTextPattern;

    /**
     * Constructor
     */
    SearchCriteria() {
    }

    /**
     * Returns criterions
     *
     * @return criterions
     */
    public List<SearchCriterion> getCriterions() {
        // Returns the field itself, so callers add criteria by changing this list, and the changes
        // show up in XML output and clones.
        return criterions;
    }

    /**
     * Returns restrictions
     *
     * @return restrictions
     */
    public ArrayList<RestrictionGroup> getRestrictions() {
        return restrictions;
    }

    /**
     * Returns orders
     *
     * @return orders
     */
    public Map<String, SortOrder> getOrders() {
        return orders;
    }

    /**
     * Return locales
     *
     * @return locales
     */
    public Map<String, String> getLocales() {
        return locales;
    }

    /**
     * Returns free text pattern
     *
     * @return free text pattern
     */
    public String getFreeTextPattern() {
        return freeTextPattern;
    }

    /**
     * Sets free text pattern
     *
     * @param value free text pattern
     */
    public void setFreeTextPattern(final String value) {
        this.freeTextPattern = value;
    }

    @Override
    public void fromXML(final Element elm) throws Exception {
        // Each collection is cleared before reading so the result reflects only this element; item
        // order in the XML becomes list and map order.
        criterions.clear();
        for (final Element criterionElm : XmlUtil.getElements(elm, "criterions/item"))
            criterions.add(SearchCriterion.readFromXML(criterionElm));
        restrictions.clear();
        // The item element itself (path ".") is handed to XHelper.readObject, and the result is
        // stored as a RestrictionGroup.
        for (final Element restrictionElm : XmlUtil.getElements(elm, "restrictions/item"))
            restrictions.add(XHelper.readObject(restrictionElm, "."));
        orders.clear();
        for (final Element orderElm : XmlUtil.getElements(elm, "orders/item"))
            orders.put(XmlUtil.getValue(orderElm, "@property"), XHelper.readEnum(orderElm, ".", SortOrder.class));
        locales.clear();
        for (final Element orderElm : XmlUtil.getElements(elm, "locales/item"))
            locales.put(XmlUtil.getValue(orderElm, "@property"), XHelper.readString(orderElm, "."));
        // Read unconditionally, so a missing tag replaces any earlier pattern with whatever
        // XHelper.readString returns when the tag is absent.
        freeTextPattern = XHelper.readString(elm, "freeTextPattern");
    }

    @Override
    public void fromXML(final XMLStreamReader reader) throws Exception {
        // Expects the reader on this element's start tag; nextTag steps through child start tags
        // and the loop ends at this element's end tag. Each branch must consume its child
        // completely, end tag included, or the next nextTag call would land inside that child.
        while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
            final String tagName = reader.getName().getLocalPart();
            // Nothing is cleared on this path, so items read here are appended to the existing
            // entries.
            if ("criterions".equals(tagName)) {
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        criterions.add(SearchCriterion.readFromXML(reader));
                    } else {
                        // Unknown children inside a container, like unknown top-level tags below,
                        // are skipped whole, so extra XML does not break reading.
                        XSHelper.skipElement(reader);
                    }
                }
            } else if ("restrictions".equals(tagName)) {
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        restrictions.add(XSHelper.<RestrictionGroup>readObject(reader));
                    } else {
                        XSHelper.skipElement(reader);
                    }
                }
            } else if ("orders".equals(tagName)) {
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        // The attribute is read first because getAttributeValue works only while
                        // the reader sits on the start tag, and readEnum moves past it to read the
                        // content.
                        final String property = reader.getAttributeValue(null, "property");
                        orders.put(property, XSHelper.readEnum(reader, SortOrder.class));
                    } else {
                        XSHelper.skipElement(reader);
                    }
                }
            } else if ("locales".equals(tagName)) {
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        final String property = reader.getAttributeValue(null, "property");
                        locales.put(property, XSHelper.readString(reader));
                    } else {
                        XSHelper.skipElement(reader);
                    }
                }
            } else if ("freeTextPattern".equals(tagName)) {
                freeTextPattern = XSHelper.readString(reader);
            } else {
                XSHelper.skipElement(reader);
            }
        }
    }

    @Override
    public void toXML(final Element elm) throws Exception {
        for (final SearchCriterion criterion : criterions)
            criterion.toXML(XmlUtil.addElement(elm, "criterions/item"));
        for (final RestrictionGroup restriction : restrictions)
            restriction.toXML(XmlUtil.addElement(elm, "restrictions/item"));
        // writeEnum returns the element it created, which receives the property attribute so
        // fromXML can restore the map key.
        for (final Map.Entry<String, SortOrder> entry : orders.entrySet())
            XHelper.writeEnum(elm, "orders/item", entry.getValue()).setAttribute("property", entry.getKey());
        for (final Map.Entry<String, String> entry : locales.entrySet())
            XHelper.writeString(elm, "locales/item", entry.getValue()).setAttribute("property", entry.getKey());
        XHelper.writeString(elm, "freeTextPattern", freeTextPattern, true);
    }

    @Override
    public void toXML(final XMLStreamWriter writer) throws Exception {
        // Empty collections produce no container element at all; the stream reader then sees no
        // such tag and leaves that collection as it was.
        if (!criterions.isEmpty()) {
            writer.writeStartElement("criterions");
            for (final SearchCriterion criterion : criterions) {
                writer.writeStartElement("item");
                criterion.toXML(writer);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }

        if (!restrictions.isEmpty()) {
            writer.writeStartElement("restrictions");
            for (final RestrictionGroup restriction : restrictions) {
                writer.writeStartElement("item");
                restriction.toXML(writer);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
        if (!orders.isEmpty()) {
            writer.writeStartElement("orders");
            for (final Map.Entry<String, SortOrder> entry : orders.entrySet()) {
                // The key travels as a property attribute on each item, matching what
                // fromXML(XMLStreamReader) reads back.
                XSHelper.writeEnum(writer, "item", entry.getValue(), Collections.singletonMap("property", entry.getKey()));
            }
            writer.writeEndElement();
        }
        if (!locales.isEmpty()) {
            writer.writeStartElement("locales");
            for (final Map.Entry<String, String> entry : locales.entrySet()) {
                XSHelper.writeString(writer, "item", entry.getValue(), Collections.singletonMap("property", entry.getKey()));
            }
            writer.writeEndElement();
        }
        XSHelper.writeString(writer, "freeTextPattern", freeTextPattern, true);
    }

    @Override
    public Object clone(final boolean newUids, final Map<String, String> uids) throws Exception {
        // Creating through getClass() keeps the runtime class, so a subclass clones as itself
        // before copyFrom fills it.
        final SearchCriteria clone = getClass().newInstance();
        clone.copyFrom(this, newUids, uids);
        return clone;
    }

    /**
     * Replaces this instance's content with deep copies of source; newUids and uids go to
     * XCloneHelper for every collection and map, while the immutable pattern string is shared.
     */
    void copyFrom(final SearchCriteria source, final boolean newUids, final Map<String, String> uids) throws Exception {
        criterions.clear();
        criterions.addAll(XCloneHelper.cloneCollection(source.criterions, newUids, uids));
        restrictions.clear();
        restrictions.addAll(XCloneHelper.cloneCollection(source.restrictions, newUids, uids));
        orders.clear();
        orders.putAll(XCloneHelper.cloneMap(source.orders, newUids, uids));
        locales.clear();
        locales.putAll(XCloneHelper.cloneMap(source.locales, newUids, uids));
        freeTextPattern = source.freeTextPattern;
    }

    void toString(final StringBuilder buf) {
        // Example: criteria rendering as a and b, with pattern x, give ' WHERE a AND b AND
        // FREETEXT MATCHES "x"'; with no criteria and a pattern, only the FREETEXT clause follows
        // WHERE.
        if (!criterions.isEmpty() || !TextUtil.isBlank(freeTextPattern)) {
            buf.append(" WHERE ");
            // count only decides whether an AND separator goes before the next term.
            int count = 0;
            for (final SearchCriterion crt : criterions) {
                if (count > 0)
                    buf.append(" AND ");
                crt.toString(buf);
                count++;
            }
            if (!TextUtil.isBlank(freeTextPattern)) {
                if (count > 0)
                    buf.append(" AND ");
                // The pattern is appended as is, between double quotes.
                buf.append("FREETEXT MATCHES \"");
                buf.append(freeTextPattern);
                buf.append('\"');
            }
        }
        if (!restrictions.isEmpty()) {
        }
        // Example: orders name ASC then date DESC give " ORDER BY name ASC, date DESC", following
        // the map's insertion order.
        if (!orders.isEmpty()) {
            buf.append(" ORDER BY ");
            int count = 0;
            for (final Map.Entry<String, SortOrder> entry : orders.entrySet()) {
                if (count > 0)
                    buf.append(", ");
                buf.append(entry.getKey());
                buf.append(' ');
                // name() gives the constant's exact text, ASC or DESC.
                buf.append(entry.getValue().name());
                count++;
            }
        }
    }

}
