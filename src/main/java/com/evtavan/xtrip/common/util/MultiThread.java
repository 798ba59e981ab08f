package com.evtavan.xtrip.common.util;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.service.ExecutorServiceFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Execute tasks by given Collection of objects using ExecutorService.
 */
public class MultiThread {

    /**
     * Execute task by given Collection of objects split into slices. Task executes in a newly created
     * fixed thread pool, the method waits until all slices are done.
     */
    public static <A> void execute(String owner, int threadsCount, int sliceSize, Collection<A> argCollection,
            final Task<A> task) {
        // Each slice from CollectionUtil.split becomes one submitted task.
        List<List<A>> splittedArgs = CollectionUtil.split(argCollection, sliceSize);
        List<Future<?>> futures = new ArrayList<Future<?>>();
        ExecutorServiceFacade service = Environment.getPublished(ExecutorServiceFacade.class).newFixedThreadPool(owner,
                threadsCount);
        try {
            for (final List<A> argSubset: splittedArgs) {
                Future<?> future = service.submit(new Runnable() {
                    @Override
                    public void run() {
                        // An exception from doJob is kept in its Future and rethrown to the
                        // caller once all slices are done.
                        task.doJob(argSubset);
                    }

                });
                futures.add(future);
            }
            boolean hasUndone;
            do {
                try {
                    // Completion is polled once a second, so the method returns up to a second
                    // after the last slice ends.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                hasUndone = false;
                for (Future<?> status: futures) {
                    if (!status.isDone()) {
                        hasUndone = true;
                    }
                }
            } while (hasUndone);
            for (Future<?> status: futures) {
                try {
                    status.get();
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            // The pool is disposed even when submitting fails.
            service.dispose();
        }
    }

    public interface Task<A> {

        void doJob(Collection<A> args);

    }

}
