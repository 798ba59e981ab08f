/*
 * Checks SearchQueryOptimizer.optimize, which rewrites a query's criteria in place and returns
 * whether the query can match at all. The expectations show several rewrites: a nested AND is
 * flattened into the top level, duplicates are removed, a double negation is dropped, and an OR
 * holding a criterion already required at the top level is removed as redundant. "uid" is also
 * appended to the sort orders after the existing ones.
 */
package com.evtavan.xtrip.common.search.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SortOrder;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SearchQueryOptimizerTest {

    @Test
    public void testOptimize() {
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().addAll(Arrays.asList(
                SearchCriterion.eq("a", 1),
                SearchCriterion.and(SearchCriterion.eq("a", 1), SearchCriterion.eq("b", 2)),
                SearchCriterion.not(SearchCriterion.not(SearchCriterion.eq("c", 3))),
                SearchCriterion.or(SearchCriterion.eq("a", 1), SearchCriterion.eq("d", 4))));
        query.getCriteria().getOrders().put("name", SortOrder.DESC);
        query.setLimit(5);
        assertTrue(SearchQueryOptimizer.optimize(query));
        // The criteria are compared as sets because their order after rewriting is not fixed. The
        // size check then shows that no duplicate of eq a 1 survived.
        assertEquals(new HashSet<>(Arrays.asList(SearchCriterion.eq("a", 1), SearchCriterion.eq("b", 2), SearchCriterion.eq("c", 3))),
                new HashSet<>(query.getCriteria().getCriterions()));
        assertEquals(3, query.getCriteria().getCriterions().size());
        // Comparing the key set as text fixes the order of the keys: "uid" comes after the
        // existing "name".
        assertEquals("[name, uid]", query.getCriteria().getOrders().keySet().toString());

        SearchQuery never = new SearchQuery();
        never.getCriteria().getCriterions().add(SearchCriterion.eq("a", 1));
        // Once nested AND, NOT and OR are unwrapped, this reads as NOT a = 1 beside a = 1, a
        // contradiction. optimize returns false, and both criteria stay in place.
        never.getCriteria().getCriterions().add(SearchCriterion.or(SearchCriterion.not(SearchCriterion.and(SearchCriterion.eq("a", 1)))));
        assertFalse(SearchQueryOptimizer.optimize(never));
        assertEquals(2, never.getCriteria().getCriterions().size());
    }

    @Test
    public void tripleNegationKeepsOneNegation() {
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().add(
                SearchCriterion.not(SearchCriterion.not(SearchCriterion.not(SearchCriterion.eq("c", 3)))));
        assertTrue(SearchQueryOptimizer.optimize(query));
        assertEquals(Arrays.asList(SearchCriterion.not(SearchCriterion.eq("c", 3))), query.getCriteria().getCriterions());
    }
}
