/*
 * Checks in-memory evaluation of criteria against entities with
 * QueryComparisonHelper.matchCriterions. Rows are plain maps. PROVIDER reads a field by key and
 * reports its class from TYPES, which gives the helper the declared type of each field. The tests
 * cover the TODAY keyword, OR and NOT, LIKE, collection membership and emptiness, BETWEEN bounds,
 * empty AND and OR, and the refusal of QUERY criteria.
 */
package com.evtavan.xtrip.common.search.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtavan.xtrip.common.search.PredefinedKeyWords;
import com.evtavan.xtrip.common.search.SearchCriterion;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueryComparisonHelperTest {

    /**
     * Declared class for each field, returned by getFieldClass. A field that is not listed gets
     * null.
     */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    static {
        TYPES.put("name", String.class);
        TYPES.put("price", Integer.class);
        TYPES.put("created", Date.class);
        TYPES.put("tags", List.class);
    }

    private static final QueryComparisonHelper.FieldValuesProvider<Map<String, Object>> PROVIDER
            = new QueryComparisonHelper.FieldValuesProvider<Map<String, Object>>() {
        @Override
        public Class<?> getFieldClass(String fieldName) {
            return TYPES.get(fieldName);
        }

        @Override
        public Object getFieldValue(Map<String, Object> entity, String fieldName) {
            return entity.get(fieldName);
        }
    };

    /**
     * The int price is boxed to Integer, matching TYPES. The tags become a fixed-size list, which
     * is empty when no tags are given.
     */
    private static Map<String, Object> row(String name, int price, Date created, String... tags) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("price", price);
        row.put("created", created);
        row.put("tags", Arrays.asList(tags));
        return row;
    }

    /**
     * All criteria go to the helper as one list, and the expectations below treat that list as a
     * conjunction.
     */
    private static boolean match(Map<String, Object> row, SearchCriterion... criterions) {
        return QueryComparisonHelper.matchCriterions(row, Arrays.asList(criterions), PROVIDER);
    }

    @Test
    public void testMatchCriterions() {
        // Trace for today: created now matches TODAY; price 10 fails lt 5 but "Alpha" matches
        // %lph%; "a" is in tags; 10 is not in (20, 30); tags is not empty. Old, created at epoch
        // 0, already fails TODAY, and its price 30 is in (20, 30).
        Map<String, Object> today = row("Alpha", 10, new Date(), "a", "b");
        Map<String, Object> old = row("Beta", 30, new Date(0), "c");
        SearchCriterion[] query = {
                SearchCriterion.eq("created", PredefinedKeyWords.TODAY),
                SearchCriterion.or(SearchCriterion.lt("price", 5), SearchCriterion.like("name", "%lph%")),
                SearchCriterion.contains("tags", "a"),
                SearchCriterion.not(SearchCriterion.in("price", 20, 30)),
                SearchCriterion.isNotEmpty("tags")};
        assertTrue(match(today, query));
        assertFalse(match(old, query));
        assertTrue(match(old, SearchCriterion.ge("price", 30), SearchCriterion.ne("name", "Alpha")));
        // A QUERY criterion cannot be decided on a row and must throw IllegalStateException rather
        // than return true or false.
        try {
            match(today, SearchCriterion.query("name", "alpha"));
            fail("QUERY criterion must not be evaluated in memory");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void testCaseInsensitiveContainsAndEmptyCollection() {
        Map<String, Object> today = row("Alpha", 10, new Date());
        // "LPH" matches "Alpha" only when case is ignored.
        assertTrue(match(today, SearchCriterion.icontains("name", "LPH")));
        // The row has an empty tags list, so begins and ends on that collection field must not
        // match.
        assertFalse(match(today, SearchCriterion.begins("tags", "a")));
        assertFalse(match(today, SearchCriterion.ends("tags", "a")));
    }

    @Test
    public void testNotEqualTodayAndNotBetweenBounds() {
        Map<String, Object> today = row("Alpha", 10, new Date());
        // A row created now is equal to TODAY, so ne TODAY is false and its negation is true.
        assertFalse(match(today, SearchCriterion.ne("created", PredefinedKeyWords.TODAY)));
        assertTrue(match(today, SearchCriterion.not(SearchCriterion.ne("created", PredefinedKeyWords.TODAY))));
        // Price 10 sits on the lower bound: BETWEEN includes it, so NOT BETWEEN must reject it.
        assertFalse(match(today, SearchCriterion.notbetween("price", 10, 20)));
        assertTrue(match(today, SearchCriterion.between("price", 10, 20)));
    }

    @Test
    public void testEmptyConjunctionMatchesAll() {
        Map<String, Object> row = row("Alpha", 10, new Date());
        // An AND with no members matches every row. An OR with no members matches none, so its
        // negation matches.
        assertTrue(match(row, SearchCriterion.and()));
        assertTrue(match(row, SearchCriterion.not(SearchCriterion.or())));
    }
}
