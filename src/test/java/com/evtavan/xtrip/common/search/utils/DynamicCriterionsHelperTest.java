/*
 * Checks that DynamicCriterionsHelper.updateQuery replaces the dynamic values in a query's
 * criteria with entries from a parameter map, by name. The expected list shows four outcomes. A
 * NOW value with a one-day correction becomes a range covering that whole day, a list parameter
 * becomes an OR of equalities, a criterion whose parameter is null is dropped, and a criterion
 * with a plain value is left untouched.
 */
package com.evtavan.xtrip.common.search.utils;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.search.DynamicFieldDateCorrection;
import com.evtavan.xtrip.common.search.DynamicFieldValue;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DynamicCriterionsHelperTest {

    /**
     * Builds a dynamic value with the given id. A DAY correction is attached only for a non-zero
     * days value, so 0 yields a value with no correction at all.
     */
    private static DynamicFieldValue value(String id, int days) {
        DynamicFieldValue value = new DynamicFieldValue();
        value.setId(id);
        if (days != 0) {
            DynamicFieldDateCorrection correction = new DynamicFieldDateCorrection();
            correction.setValue(days);
            correction.setUnit(DynamicFieldDateCorrection.DateCorrectionUnit.DAY);
            value.setCorrection(correction);
        }
        return value;
    }

    @Test
    public void testUpdateQuery() {
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().addAll(Arrays.asList(
                SearchCriterion.eq("created", value(DynamicFieldsConstants.NOW.name(), -1)),
                SearchCriterion.eq("status", value("statuses", 0)),
                SearchCriterion.not(SearchCriterion.eq("owner", value("owner", 0))),
                SearchCriterion.ne("name", "x")));
        Map<String, Object> params = new HashMap<>();
        params.put(DynamicFieldsConstants.NOW.name(), new GregorianCalendar(2024, Calendar.MARCH, 10, 14, 30).getTime());
        params.put("statuses", Arrays.asList("NEW", "OPEN"));
        // The owner parameter is null, and the NOT(eq owner) criterion is missing from the
        // expected list. So a null parameter removes the whole criterion, negation included.
        params.put("owner", null);
        DynamicCriterionsHelper.updateQuery(query, params);

        // NOW is at 14:30 and the correction is -1 day. The expected range runs from midnight of
        // the previous day to 23:59:59.999, so the time of day is discarded. The constructor sets
        // milliseconds to 0, which is why 999 is set separately for the inclusive upper bound.
        GregorianCalendar hi = new GregorianCalendar(2024, Calendar.MARCH, 9, 23, 59, 59);
        hi.set(Calendar.MILLISECOND, 999);
        assertEquals(Arrays.asList(
                SearchCriterion.and(SearchCriterion.ge("created", new GregorianCalendar(2024, Calendar.MARCH, 9).getTime()),
                        SearchCriterion.le("created", hi.getTime())),
                SearchCriterion.or(SearchCriterion.eq("status", "NEW"), SearchCriterion.eq("status", "OPEN")),
                SearchCriterion.ne("name", "x")), query.getCriteria().getCriterions());
    }
}
