package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Множественный асинхронный вызов методов с перехватом исключений и ограничением времени исполнения.
 */
public final class MultiCall {

    private static final Logger log = LoggerFactory.getLogger(MultiCall.class);

    /**
     * Вызвать заданный метод для набора целей. Вызовы осуществляются в отдельных потоках
     * (для единственной цели - в текущем потоке).
     * Ошибки в ходе вызовов суммируются списке и возвращаются.
     *
     * @param callback метод
     * @param targets  список целей
     * @param <T>      тип цели
     * @return список ошибок
     */
    public static <T> List<Throwable> invoke(Callback<T> callback, Set<T> targets) {
        // A timeout of 0 means no limit, so a single target runs in the calling thread.
        return invoke(callback, targets, 0);
    }

    /**
     * Вызвать заданный метод для набора целей. Вызовы осуществляются в отдельных потоках
     * (для единственной цели без таймаута - в текущем потоке).
     * Ошибки в ходе вызовов суммируются списке и возвращаются. По истечении заданного времени ожидание прекращается,
     * запущенные вызовы прерываются, в список ошибок добавляются соответствующие исключения о таймауте.
     *
     * @param callback метод
     * @param targets  список целей
     * @param timeout  максимальное время исполнения вызовов
     * @param <T>      тип цели
     * @return список ошибок
     */
    public static <T> List<Throwable> invoke(Callback<T> callback, Set<T> targets, long timeout) {
        // The empty result is an immutable list, so callers must not add to it.
        if (targets.isEmpty()) {
            log.warn(String.format("no targets selected for invocation"));
            return Collections.emptyList();
        }
        List<Throwable> result = new ArrayList<Throwable>();
        // One target without a timeout runs in the calling thread. Any Throwable, Errors included,
        // is logged and returned rather than thrown.
        if (targets.size() == 1 && timeout <= 0) {
            T target = targets.iterator().next();
            log.debug("BEGIN target=" + target);
            try {
                callback.invoke(target);
            } catch (Throwable t) {
                log.error("invocation error detected for target " + target, t);
                result.add(t);
            } finally {
                log.debug("END target=" + target);
            }
        } else {
            List<InvocationWorker<T>> threads = new ArrayList<InvocationWorker<T>>();
            for (T target: targets) {
                InvocationWorker<T> thread = new InvocationWorker<T>(target, callback, DebugUtil.isThreadDebugEnabled());
                threads.add(thread);
                log.debug(String.format("created invocation thread for target %s", target));
                thread.start();
            }
            // The clock starts after all workers are started, so start-up time does not count
            // toward the timeout.
            long startTime = System.currentTimeMillis();
            while (!threads.isEmpty()) {
                // On timeout each still-running worker gets a TimeoutException in the result and
                // an interrupt request. The method returns without waiting for those workers to
                // end.
                if (timeout > 0 && System.currentTimeMillis() - startTime > timeout) {
                    for (InvocationWorker<T> thread: threads) {
                        if (thread.isAlive()) {
                            log.warn("invocation timeout detected for target " + thread.getTarget());
                            result.add(new TimeoutException(thread.getTarget()));
                            thread.interrupt();
                        }
                    }
                    break;
                }
                boolean interrupted = Thread.currentThread().isInterrupted();
                if (!interrupted) {
                    try {
                        // Workers are polled every 500 ms, so completion or a timeout is seen up
                        // to about half a second late.
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        interrupted = true;
                    }
                }
                if (!interrupted) {
                    Iterator<InvocationWorker<T>> it = threads.iterator();
                    while (it.hasNext()) {
                        InvocationWorker<T> thread = it.next();
                        if (!thread.isAlive()) {
                            it.remove();
                            if (thread.getError() != null) {
                                result.add(thread.getError());
                            }
                        }
                    }
                }
                // When the calling thread is interrupted, live workers are interrupted and no
                // error is added for them. The method returns without waiting.
                if (interrupted) {
                    for (InvocationWorker<T> thread: threads) {
                        if (thread.isAlive()) {
                            log.warn("invocation interrupted for target " + thread.getTarget());
                            thread.interrupt();
                        }
                    }
                    break;
                }
            }
            log.debug("multi-thread invocation done");
        }
        return result;
    }

    private MultiCall() {}

    /**
     * Интерфейс метода, вызов которого осуществляется в потоках.
     *
     * @param <T> тип назначения
     */
    public static interface Callback<T> {
        /**
         * Вызов метода.
         *
         * @param target назначение вызова
         * @throws Exception
         */
        void invoke(T target) throws Exception;
    }

    /**
     * Исключение, возникающее при завершении по таймауту.
     */
    public static class TimeoutException extends Exception {

        private static final long serialVersionUID = -7627768210706194934L;

        private final Object target;

        public TimeoutException(Object tgt) {
            this.target = tgt;
        }

        public Object getTarget() {
            return target;
        }

    }

}
