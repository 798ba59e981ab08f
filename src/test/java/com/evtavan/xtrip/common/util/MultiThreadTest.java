/*
 * Checks MultiThread.execute, which runs parts of a list as slices through the
 * ExecutorServiceFacade published in Environment. In the first call a latch makes each slice
 * finish only if three slices run at the same time. The second call shows that a slice's exception
 * reaches the caller as the cause of a RuntimeException.
 */
package com.evtavan.xtrip.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.service.ExecutorServiceFacade;
import com.evtavan.xtrip.common.service.impl.ExecutorServiceFacadeImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MultiThreadTest {

    @Test
    public void slicesRunInParallelThroughThePublishedFacade() {
        // The guard keeps a facade that is already published instead of publishing a second one.
        if (!Environment.isPublished(ExecutorServiceFacade.class))
            Environment.publish(ExecutorServiceFacade.class, new ExecutorServiceFacadeImpl());
        // each slice goes on only once all three have started
        CountDownLatch started = new CountDownLatch(3);
        List<Integer> done = Collections.synchronizedList(new ArrayList<>());
        MultiThread.execute("test", 3, 2, List.of(1, 2, 3, 4, 5, 6), slice -> {
            started.countDown();
            try {
                // If the three slices never run together, await gives up after five seconds, the
                // slice adds nothing, and the final list comes up short.
                if (started.await(5, TimeUnit.SECONDS))
                    done.addAll(slice);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Slices finish in any order, so the list is sorted before it is compared.
        Collections.sort(done);
        assertEquals(List.of(1, 2, 3, 4, 5, 6), done);
        // a failed slice reaches the caller
        try {
            MultiThread.execute("test", 1, 1, List.of(1), slice -> {
                throw new IllegalStateException("slice failed");
            });
            fail("the slice's exception was lost");
        } catch (RuntimeException e) {
            assertEquals("slice failed", e.getCause().getMessage());
        }
    }
}
