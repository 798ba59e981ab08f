/*
 * Checks that search and projection queries survive conversion. A SearchQuery built from many
 * kinds of criteria must print a fixed text, and must come back equal after DOM XML, after StAX
 * XML and after clone. toStax and fromStax work as a pair: the first wraps the query's own XML in
 * a "query" element, and the second moves the reader onto that element before fromXML reads it. A
 * projection query must keep a dynamic value together with its date correction, and
 * ProjectionResult must return a BigDecimal with its scale intact.
 */
package com.evtavan.xtrip.common.search;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLOutputFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class SearchQueryXmlTest {

    /**
     * Writes the "query" wrapper element around whatever query.toXML emits. Closing the writer
     * before toString makes sure every buffered event has reached the StringWriter.
     */
    private static String toStax(StorageQuery query) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        writer.writeStartElement("query");
        query.toXML(writer);
        writer.writeEndElement();
        writer.close();
        return out.toString();
    }

    /**
     * nextTag skips the document start and leaves the reader on the wrapping "query" start
     * element, which is where fromXML is handed the stream. The caller's own instance is filled
     * and returned, so the concrete query type is kept without a cast.
     */
    private static <Q extends StorageQuery> Q fromStax(String xml, Q query) throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        reader.nextTag();
        query.fromXML(reader);
        return query;
    }

    @Test
    public void testRoundTripAndPrint() throws Exception {
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().add(SearchCriterion.eq("name", "Alpha"));
        // The ne criterion with a null value is expected to print as IS NOT NULL, and the NOT is
        // nested inside the OR.
        query.getCriteria().getCriterions().add(SearchCriterion.or(SearchCriterion.ne("deleted", null),
                SearchCriterion.not(SearchCriterion.like("code", "A%"))));
        query.getCriteria().getCriterions().add(SearchCriterion.in("status", "NEW", "OPEN"));
        query.getCriteria().getCriterions().add(SearchCriterion.between("price", 10, 20));
        query.getCriteria().getCriterions().add(SearchCriterion.notbetween("qty", 1L, 5L));
        query.getCriteria().getCriterions().add(SearchCriterion.isEmpty("tags"));
        query.getCriteria().getCriterions().add(SearchCriterion.eq("created", PredefinedKeyWords.TODAY));
        query.getCriteria().getOrders().put("name", SortOrder.ASC);
        query.setLimit(10);
        query.setOffset(20);
        query.getPreferredProperties().add("name");

        // Expected text, traced from the query above: "name" from the preferred properties gives
        // SELECT name, the criteria are joined with AND in the order they were added, OR and NOT
        // get parentheses, and then come the order, limit and offset. The text ends with
        // ROW_COUNT.
        String text = "SELECT name WHERE name = 'Alpha' AND (deleted IS NOT NULL OR NOT (code LIKE 'A%'))"
                + " AND status IN ('NEW', 'OPEN') AND price BETWEEN 10 AND 20 AND qty NOT BETWEEN 1 AND 5"
                + " AND tags IS EMPTY AND created = TODAY ORDER BY name ASC LIMIT 10 OFFSET 20 ROW_COUNT";
        assertEquals(text, query.toString());

        Element root = DocumentBuilderHelper.newDocument().createElement("query");
        query.toXML(root);
        SearchQuery dom = new SearchQuery();
        dom.fromXML(root);
        SearchQuery stax = fromStax(toStax(query), new SearchQuery());
        SearchQuery clone = (SearchQuery) query.clone(false, new HashMap<String, String>());
        // Limit, offset, orders and preferred properties are checked only through the printed
        // text. A field lost by the DOM path, the StAX path or clone therefore shows up as a text
        // mismatch, even when the criterion lists compare equal.
        for (SearchQuery copy : new SearchQuery[] {dom, stax, clone}) {
            assertEquals(query.getCriteria().getCriterions(), copy.getCriteria().getCriterions());
            assertEquals(text, copy.toString());
        }
    }

    @Test
    public void testProjectionQueryKeepsCriteriaAndDynamicValuesOverStax() throws Exception {
        DynamicFieldDateCorrection correction = new DynamicFieldDateCorrection();
        correction.setValue(-2);
        correction.setUnit(DynamicFieldDateCorrection.DateCorrectionUnit.DAY);
        DynamicFieldValue from = new DynamicFieldValue();
        from.setId("from");
        from.setCorrection(correction);
        ProjectionQuery query = new ProjectionQuery();
        query.getCriteria().getCriterions().add(SearchCriterion.ge("modified", from));
        query.getCriteria().getCriterions().add(SearchCriterion.gt("price", 5));
        query.getProjections().add(Projection.sum("price", "total"));

        // A fresh ProjectionQuery is filled from the XML, so everything read back comes from the
        // stream alone.
        ProjectionQuery read = fromStax(toStax(query), new ProjectionQuery());
        assertEquals(1, read.getProjections().size());
        assertEquals(2, read.getCriteria().getCriterions().size());
        // The first criterion's value must come back as a DynamicFieldValue rather than a plain
        // value, with id "from" and the -2 DAY correction equal to the one written.
        DynamicFieldValue value = (DynamicFieldValue) ((SearchCriterion.SimpleCriterion) read.getCriteria().getCriterions().get(0)).getValue();
        assertEquals("from", value.getId());
        assertEquals(correction, value.getCorrection());
        assertEquals(SearchCriterion.gt("price", 5), read.getCriteria().getCriterions().get(1));
    }

    @Test
    public void testBigDecimalKeepsValue() {
        ProjectionResult result = new ProjectionResult();
        // BigDecimal.equals compares scale as well as value, so "10.10" only equals "10.10". The
        // assertion therefore fails if getBigDecimal drops the trailing zero or goes through a
        // double.
        result.getData().add(Collections.<String, Object>singletonMap("total", new BigDecimal("10.10")));
        assertEquals(new BigDecimal("10.10"), result.getBigDecimal("total"));
    }
}
