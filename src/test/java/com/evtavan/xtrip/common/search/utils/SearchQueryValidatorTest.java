/*
 * Checks that SearchQueryValidator in strict mode accepts a query whose properties are described
 * for TripIndex in validator.meta.xml. It must throw Xeption once a criterion names an undescribed
 * property, even one nested under NOT. The test changes global state, namely the published
 * MetaRegistry and the static MODE, and restores both in finally so later tests see the earlier
 * values.
 */
package com.evtavan.xtrip.common.search.utils;

import static org.junit.Assert.fail;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SortOrder;

import org.junit.Test;

public class SearchQueryValidatorTest {

    /**
     * Serves only as the index type passed to validate.
     */
    interface TripIndex extends EntityIndex<BaseEntity> {
    }

    @Test
    public void testStrictModeRefusesUnknownProperty() throws Exception {
        Environment.initTest();
        // Remembers the registry already published, or null if there is none. The finally block
        // then either republishes it or unpublishes the test's own registry.
        MetaRegistry previous = Environment.isPublished(MetaRegistry.class) ? Environment.getPublished(MetaRegistry.class) : null;
        MetaRegistry registry = new MetaRegistry();
        registry.register(getClass().getResource("validator.meta.xml"));
        Environment.publishOrReplace(registry);
        String mode = SearchQueryValidator.MODE;
        SearchQueryValidator.MODE = "strict";
        try {
            SearchQuery query = new SearchQuery();
            query.getCriteria().getCriterions().add(SearchCriterion.ge("price", 10L));
            query.getCriteria().getCriterions().add(SearchCriterion.or(SearchCriterion.like("name", "A%"),
                    SearchCriterion.contains("tags", "x"), SearchCriterion.eq("containerUid", "c1")));
            query.getCriteria().getOrders().put("name", SortOrder.ASC);
            // This first validation must pass without an exception. It covers criteria nested
            // inside OR as well as the sort order.
            SearchQueryValidator.validate(TripIndex.class, query);

            // The unknown property is hidden under NOT, so the validator must descend into
            // negations to refuse it.
            query.getCriteria().getCriterions().add(SearchCriterion.not(SearchCriterion.eq("unknown", 1)));
            try {
                SearchQueryValidator.validate(TripIndex.class, query);
                fail("unknown property must be refused");
            } catch (Xeption expected) {
            }
        } finally {
            SearchQueryValidator.MODE = mode;
            if (previous != null)
                Environment.publishOrReplace(previous);
            else
                Environment.unpublish(MetaRegistry.class);
        }
    }
}
