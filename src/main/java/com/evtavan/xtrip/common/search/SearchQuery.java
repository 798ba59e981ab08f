/*
 * Extends StorageQuery with paging (limit and offset), a list of FilterQuery objects, a ResultMode
 * and an ordered set of preferred properties, and writes them after the inherited criteria in both
 * DOM and StAX form. When reading, a countOnly boolean that is present decides the result mode in
 * place of the resultMode tag; the writers emit only resultMode. Cloning runs through
 * StorageQuery.clone, which copies the criteria and then calls copyFrom here for the subclass
 * fields. toString renders the query as SQL-like text and hands the WHERE and ORDER BY parts to
 * SearchCriteria.toString(StringBuilder).
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Search query
 */
public class SearchQuery extends StorageQuery {
    private final static long serialVersionUID = 2412869303865761950L;

    /**
     * toString emits LIMIT only when this is above zero; both the default and the XML fallback are
     * 0, and no range check is applied.
     */
    private int limit;
    private int offset;
    private final ArrayList<FilterQuery> filters = new ArrayList<FilterQuery>();
    /**
     * Default for new instances; both fromXML methods overwrite it.
     */
    private ResultMode resultMode = ResultMode.DATA_ONLY;
    /**
     * Keeps insertion order and drops duplicates, so the SELECT list names each property once, in
     * first-seen order.
     */
    private final LinkedHashSet<String> preferredProperties = new LinkedHashSet<String>();


    /**
     * Returns row count limit
     *
     * @return row count limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets row count limit
     *
     * @param value limit
     */
    public void setLimit(final int value) {
        this.limit = value;
    }

    /**
     * Return row count offset
     *
     * @return row count offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Set row count offset
     *
     * @param value offset
     */
    public void setOffset(final int value) {
        this.offset = value;
    }

    /**
     * Returns result mode
     *
     * @return result mode
     */
    public ResultMode getResultMode() {
        return resultMode;
    }

    /**
     * Sets result mode
     *
     * @param resultMode result mode
     */
    public void setResultMode(final ResultMode resultMode) {
        this.resultMode = resultMode;
    }

    /**
     * Returns filters
     *
     * @return filters
     */
    public List<FilterQuery> getFilters() {
        return filters;
    }

    /**
     * Returns preferred properties
     *
     * @return preferred properties
     */
    public Set<String> getPreferredProperties() {
        return preferredProperties;
    }

    @Override
    public void fromXML(final Element elm) throws Exception {
        // The base class reads the criteria and forceEmptyResponse before the subclass fields.
        super.fromXML(elm);

        // A Boolean rather than a boolean, so an absent tag (null) can be told apart from false.
        final Boolean countOnly = XHelper.readBoolean(elm, "countOnly");
        if(countOnly!=null){
            // a countOnly flag takes precedence over resultMode
            this.resultMode = countOnly ? ResultMode.COUNT_ONLY : ResultMode.DATA_AND_COUNT;
        }
        else {
            resultMode = XHelper.readEnum(elm, "resultMode", ResultMode.class);
        }

        // Filters and preferred properties are cleared before reading; the stream reader below
        // appends instead.
        filters.clear();
        for (final Element filterElm : XmlUtil.getElements(elm, "filters/item")) {
            final FilterQuery filter = new FilterQuery();
            filter.fromXML(filterElm);
            filters.add(filter);
        }
        // A missing limit or offset falls back to 0.
        limit = XHelper.readInt(elm, "limit", 0);
        offset = XHelper.readInt(elm, "offset", 0);

        preferredProperties.clear();
        for (Element propElm : XmlUtil.getElements(elm, "preferredProperties/item"))
            preferredProperties.add(XHelper.readString(propElm, "."));
    }

    @Override
    public void fromXML(final XMLStreamReader reader) throws Exception {
        // Both values are gathered during the loop and resolved only after it, so the result does
        // not depend on whether countOnly comes before or after resultMode in the stream.
        Boolean coutOnly = null;
        ResultMode parsedResultMode = null;

        while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
            final String tagName = reader.getName().getLocalPart();
            if ("criteria".equals(tagName)) {
                // SearchCriteria reads up to the criteria end tag and appends to the criteria
                // already held.
                getCriteria().fromXML(reader);
            } else if ("countOnly".equals(tagName)) {
                coutOnly = XSHelper.readBoolean(reader);
            } else if ("resultMode".equals(tagName)) {
                parsedResultMode = XSHelper.readEnum(reader, ResultMode.class);
            } else if ("filters".equals(tagName)) {
                // Same loop pattern as in SearchCriteria: each item must be consumed fully, and
                // other children are skipped whole.
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        // A fresh FilterQuery per item reads its own subtree from the reader.
                        final FilterQuery filter = new FilterQuery();
                        filter.fromXML(reader);
                        filters.add(filter);
                    } else {
                        XSHelper.skipElement(reader);
                    }
                }
            } else if ("limit".equals(tagName)) {
                limit = XSHelper.readInt(reader, 0);
            } else if ("offset".equals(tagName)) {
                offset = XSHelper.readInt(reader, 0);
            } else if ("preferredProperties".equals(tagName)) {
                while (reader.nextTag() != XMLStreamReader.END_ELEMENT) {
                    if ("item".equals(reader.getName().getLocalPart())) {
                        // Repeated items collapse into one entry of the set.
                        preferredProperties.add(XSHelper.readString(reader));
                    } else {
                        XSHelper.skipElement(reader);
                    }
                }
            } else {
                // Unrecognised tags are skipped with their whole subtree.
                XSHelper.skipElement(reader);
            }
        }
        if (coutOnly != null) {
            // a countOnly flag takes precedence over resultMode
            this.resultMode = coutOnly ? ResultMode.COUNT_ONLY : ResultMode.DATA_AND_COUNT;
        } else {
            resultMode = parsedResultMode;
        }
    }

    @Override
    public void toXML(final Element elm) throws Exception {
        // The base class writes the criteria and forceEmptyResponse first, matching the order the
        // readers expect.
        super.toXML(elm);

        // Only resultMode is written, never countOnly, so a round trip carries the mode itself.
        XHelper.writeEnum(elm, "resultMode", resultMode);

        for (final FilterQuery filter : filters)
            filter.toXML(XmlUtil.addElement(elm, "filters/item"));
        // limit and offset are always written, even when 0.
        XHelper.writeInt(elm, "limit", limit);
        XHelper.writeInt(elm, "offset", offset);

        for (final String prop : preferredProperties)
            XHelper.writeString(elm, "preferredProperties/item", prop);
    }

    @Override
    public void toXML(final XMLStreamWriter writer) throws Exception {
        super.toXML(writer);
        XSHelper.writeEnum(writer, "resultMode", resultMode);

        if (!filters.isEmpty()) {
            writer.writeStartElement("filters");
            for (final FilterQuery filter : filters) {
                writer.writeStartElement("item");
                filter.toXML(writer);
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }
        XSHelper.writeInt(writer, "limit", limit);
        XSHelper.writeInt(writer, "offset", offset);

        // An empty set produces no container tag, as with filters above.
        if (!preferredProperties.isEmpty()) {
            writer.writeStartElement("preferredProperties");
            for (final String prop : preferredProperties)
                XSHelper.writeString(writer, "item", prop);
            writer.writeEndElement();
        }
    }

    @Override
    protected void copyFrom(final StorageQuery sourceStorageQuery, final boolean newUids, final Map<String, String> uids) throws Exception {
        // StorageQuery.clone passes the original, and the clone was built from its runtime class,
        // so the cast holds on that path; a source of another StorageQuery subclass would raise
        // ClassCastException.
        final SearchQuery source = (SearchQuery) sourceStorageQuery;
        // StorageQuery.clone has already copied the criteria and forceEmptyResponse before calling
        // this, so only subclass fields are handled here.
        this.resultMode = source.resultMode;

        filters.clear();
        filters.addAll(XCloneHelper.cloneCollection(source.filters, newUids, uids));
        limit = source.limit;
        offset = source.offset;

        preferredProperties.clear();
        preferredProperties.addAll(XCloneHelper.cloneCollection(source.preferredProperties, newUids, uids));
    }

    @Override
    public String toString() {
        try {
            final StringBuilder buf = new StringBuilder();
            // Example: a DATA_AND_COUNT query with preferred properties x and y, no criteria,
            // limit 10 and offset 20 gives "SELECT x, y LIMIT 10 OFFSET 20"; COUNT_ONLY with one
            // criterion rendering as a gives "COUNT WHERE a ROW_COUNT".
            if (resultMode == ResultMode.COUNT_ONLY) {
                buf.append("COUNT");
            } else {
                buf.append("SELECT");
                if (preferredProperties.isEmpty())
                    buf.append(" *");
                else {
                    int count = 0;
                    for (final String prop : preferredProperties) {
                        if (count > 0)
                            buf.append(",");
                        buf.append(' ').append(prop);
                        count++;
                    }
                }
            }
            getCriteria().toString(buf);
            // OFFSET is printed only together with LIMIT, so an offset with limit 0 does not
            // appear.
            if (resultMode != ResultMode.COUNT_ONLY && limit > 0) {
                buf.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
            }
            if (resultMode != ResultMode.DATA_AND_COUNT) {
                buf.append(" ROW_COUNT");
            }
            return buf.toString();
        } catch (final Throwable t) {
            LoggerFactory.getLogger(getClass()).error("failed converting search query to string", t);
            return super.toString();
        }
    }

}
