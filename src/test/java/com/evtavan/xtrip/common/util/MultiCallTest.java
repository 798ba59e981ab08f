/*
 * Checks that MultiCall.invoke runs the action once per target and returns the throwables instead
 * of throwing them. The failing target's exception comes back in the list, and the other targets
 * still complete.
 */
package com.evtavan.xtrip.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.Assert;
import org.junit.Test;

public class MultiCallTest {

    @Test
    public void parallelCallsWithOneFailureCaptured() {
        // A concurrent set is used because the action may run on several threads at once.
        Set<String> done = new ConcurrentSkipListSet<>();
        List<Throwable> errors = MultiCall.invoke(target -> {
            if ("bad".equals(target)) {
                throw new IllegalStateException(target);
            }
            done.add(target);
        }, new TreeSet<>(Arrays.asList("a", "b", "bad")));
        Assert.assertEquals(new TreeSet<>(Arrays.asList("a", "b")), done);
        Assert.assertEquals(1, errors.size());
        Assert.assertEquals("bad", errors.get(0).getMessage());
    }
}
