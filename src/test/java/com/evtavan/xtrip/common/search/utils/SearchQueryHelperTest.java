/*
 * Checks the SearchQueryHelper builders that turn a collection into one combined criterion. The
 * expected OR lists "B" before "A", the reverse of the input order. The AND contains criteria
 * carry the enum names as strings. A single-element collection for the ne builder gives a bare ne
 * holding the enum constant, with no AND around it.
 */
package com.evtavan.xtrip.common.search.utils;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SortOrder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SearchQueryHelperTest {

    @Test
    public void testOrAndFromCollections() {
        assertEquals(SearchCriterion.or(SearchCriterion.eq("code", "B"), SearchCriterion.eq("code", "A")),
                SearchQueryHelper.buildOrEqStringCriterion("code", Arrays.asList("A", "B")));
        assertEquals(SearchCriterion.and(SearchCriterion.contains("modes", "ASC"), SearchCriterion.contains("modes", "DESC")),
                SearchQueryHelper.buildAndContainsEnumCriterion("modes", Arrays.asList(SortOrder.ASC, SortOrder.DESC)));
        assertEquals(SearchCriterion.ne("order", SortOrder.ASC),
                SearchQueryHelper.buildAndNeEnumCriterion("order", Collections.singleton(SortOrder.ASC)));
    }
}
