/*
 * Checks which HistoricalValue is in effect at a date: the latest entry dated on or before it, or
 * strictly before it when the third argument is true.
 */
package com.evtavan.xtrip.common.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class HistoricalValueHelperTest {

    private static Date day(int d) {
        // Day d is d whole days after the epoch, in milliseconds. The long literal keeps d *
        // 86400000 from overflowing int.
        return new Date(d * 86400000L);
    }

    @Test
    public void valueInEffectAtADate() {
        List<HistoricalValue<String>> history = new ArrayList<>();
        for (int d : new int[]{5, 10, 20}) {
            HistoricalValue<String> v = new HistoricalValue<>();
            v.setDate(day(d));
            v.setValue("from " + d);
            history.add(v);
        }
        assertEquals("from 10", HistoricalValueHelper.getValue(history, day(15)));
        // With true, the entry dated day 10 itself is excluded, so day 5's value answers. On day 5
        // no entry is earlier, so null comes back.
        assertEquals("from 5", HistoricalValueHelper.getValue(history, day(10), true));
        assertNull(HistoricalValueHelper.getValue(history, day(5), true));
        // A later-dated first entry gives way to the earlier one in effect.
        history.add(history.remove(0));
        // The two moves turn [5, 10, 20] into [10, 20, 5] and then into [20, 10, 5], so the lookup
        // cannot rely on list order.
        history.add(0, history.remove(1));
        assertEquals("from 10", HistoricalValueHelper.getValue(history, day(15)));
    }
}
