/*
 * Lightweight hierarchical profiling kept per thread. Each thread holds either the do-nothing
 * NO_WATCH or a RealStopwatch that builds a tree of named timing nodes. inRealStopwatchXX is the
 * core entry point; every other inRealStopwatch variant wraps its function or procedure and
 * delegates to it. The outermost call on a thread installs a stopwatch, runs the work under the
 * root node, then completes it, uninstalls it and logs the tree as XML-like text. Nested calls on
 * the same thread only add a child node under the existing stopwatch and log nothing.
 */
package com.evtavan.xtrip.common.util;

import com.google.common.collect.Maps;
import com.evtavan.xtrip.common.util.FuncUtil.FakeException;
import com.evtavan.xtrip.common.util.FuncUtil.Func1;
import com.evtavan.xtrip.common.util.FuncUtil.Func1x;
import com.evtavan.xtrip.common.util.FuncUtil.Func1xx;
import com.evtavan.xtrip.common.util.FuncUtil.Proc1;
import com.evtavan.xtrip.common.util.FuncUtil.Proc1x;
import com.evtavan.xtrip.common.util.FuncUtil.Proc1xx;

import java.util.Map;

import org.slf4j.Logger;

public class Stopwatches {
    /**
     * Each thread starts with NO_WATCH, so code that calls get().start/stop outside an
     * inRealStopwatch block records nothing.
     */
    private static final ThreadLocal<IStopwatch> stopwatchTL = new ThreadLocal<IStopwatch>() {
        @Override
        protected IStopwatch initialValue() {
            return NO_WATCH;
        }
    };

    public static IStopwatch get() {
        return stopwatchTL.get();
    }

    /**
     * Starts the root node immediately, so the root's duration covers everything until complete()
     * is called.
     */
    private static RealStopwatch install() {
        RealStopwatch result = new RealStopwatch();
        stopwatchTL.set(result);
        // start root node
        result.getRoot().doStart();
        return result;
    }

    /**
     * Resets the thread back to NO_WATCH, which lets the next outer call on this thread install a
     * fresh stopwatch.
     */
    static void uninstall() {
        stopwatchTL.set(NO_WATCH);
    }

    /**
     * Executes the function f in the real stopwatch.
     *
     * @param tag
     *        timer tag
     * @param log
     *        logger
     * @param fraction
     *        all child slots that are more than fraction * total length will be dumped, other will
     *        be ignored
     * @param f
     *        function to execute
     * @return function result
     */
    public static <T> T inRealStopwatch(String tag, Logger log, double fraction, Func1<T, Stopwatches.RealStopwatch> f) {
        try {
            return inRealStopwatchX(tag, log, fraction, new Func1x<T, Stopwatches.RealStopwatch, FakeException>() {
                @Override
                public T apply(RealStopwatch swatch) {
                    return f.apply(swatch);
                }
            });
        } catch (FakeException e) {
            // should never happen: the wrapped function throws no checked exception
            throw new IllegalStateException();
        }
    }

    /**
     * Adapts a function with one checked exception type to the two-exception core. FakeException
     * fills the second slot, so the catch below cannot be reached in practice.
     */
    public static <T, X extends Exception> T inRealStopwatchX(String tag, Logger log, double fraction,
                                                              Func1x<T, Stopwatches.RealStopwatch, X> f) throws X {
        try {
            return inRealStopwatchXX(tag, log, fraction,
                new Func1xx<T, Stopwatches.RealStopwatch, X, FakeException>() {
                    @Override
                    public T apply(RealStopwatch swatch) throws X {
                        return f.apply(swatch);
                    }
                });
        } catch (FakeException e) {
            throw new IllegalStateException();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T, X1 extends Exception, X2 extends Exception> T inRealStopwatchXX(String tag, Logger log,
                                                                                      double fraction,
                                                                                      Func1xx<T, Stopwatches.RealStopwatch, X1, X2> f)
                                                                                                                                      throws X1, X2 {
        // Whether this call owns the stopwatch decides two things: if it does not own it, the work
        // is wrapped in a tagged child node; if it does own it, the stopwatch is finished and
        // dumped afterwards.
        StopwatchInstallation inst = installIfNone();
        Object o;
        try {
            // An owning call adds no tag node; its work is timed directly by the root, and the tag
            // appears only as the log prefix.
            if (!inst.installedByMe) {
                inst.stopwatch.start(tag);
            }
            // The inner finally stops the tag node even when f throws, so the node stack stays
            // balanced for the enclosing owner.
            try {
                o = f.apply(inst.stopwatch);
            } finally {
                if (!inst.installedByMe) {
                    inst.stopwatch.stop();
                }
            }
        } finally {
            // Runs after the work, whether it succeeded or threw. For the owning call, this
            // completes the tree, clears the thread-local and renders the dump; for a nested call
            // it returns null and nothing is logged.
            String timing = inst.finish(fraction);
            if (timing != null) {
                log.debug(tag + " " + timing);
            }
        }
        // The unchecked cast is sound because o holds the value f returned, which has type T.
        return (T) o;
    }

    /**
     * Procedure form: wraps proc in a function that returns null, so the same install, time and
     * dump path is used.
     */
    public static <X extends Exception> void inRealStopwatchX(String tag, Logger log, double fraction,
                                                              Proc1x<Stopwatches.RealStopwatch, X> proc) throws X {
        inRealStopwatchX(tag, log, fraction, new Func1x<Void, Stopwatches.RealStopwatch, X>() {
            @Override
            public Void apply(RealStopwatch swatch) throws X {
                proc.apply(swatch);
                return null;
            }
        });
    }

    public static <X1 extends Exception, X2 extends Exception> void inRealStopwatchXX(String tag, Logger log,
                                                                                      double fraction,
                                                                                      Proc1xx<Stopwatches.RealStopwatch, X1, X2> proc)
                                                                                                                                      throws X1, X2 {
        inRealStopwatchXX(tag, log, fraction, new Func1xx<Void, Stopwatches.RealStopwatch, X1, X2>() {
            @Override
            public Void apply(RealStopwatch swatch) throws X1, X2 {
                proc.apply(swatch);
                return null;
            }
        });
    }

    /**
     * Executes the function f in the real stopwatch. Outputs stopwatch tree to log (in some
     * human-readable format).
     *
     * @param tag
     *        timer tag
     * @param log
     *        logger
     * @param fraction
     *        all child slots that are more than fraction * total length will be dumped, other will
     *        be ignored
     * @param p
     *        procedure to execute
     */
    public static void inRealStopwatch(String tag, Logger log, double fraction, Proc1<RealStopwatch> p) {
        // Unchecked-procedure form; it goes through the Func1 overload and finally reaches
        // inRealStopwatchXX.
        inRealStopwatch(tag, log, fraction, new Func1<Void, Stopwatches.RealStopwatch>() {
            @Override
            public Void apply(RealStopwatch swatch) {
                p.apply(swatch);
                return null;
            }
        });
    }

    /**
     * Ties a RealStopwatch to whether the current call installed it, so that only the installer
     * finishes it.
     */
    public static class StopwatchInstallation {
        final boolean installedByMe;

        @SuppressWarnings("javadoc")
        public final RealStopwatch stopwatch;

        StopwatchInstallation(boolean installedByMe, RealStopwatch stopwatch) {
            this.installedByMe = installedByMe;
            this.stopwatch = stopwatch;
        }

        /**
         * For the owner, the order matters: complete() closes every node first, so all durations
         * are final; uninstall() follows, and only then is the tree rendered. A non-owner gets
         * null and leaves the stopwatch running.
         */
        public String finish(double fraction) {
            if (installedByMe) {
                stopwatch.complete();
                uninstall();
                return dump(stopwatch, fraction);
            } else {
                return null;
            }
        }
    }

    /**
     * Reuses a RealStopwatch already present on this thread; otherwise it installs a new one and
     * marks this caller as its owner.
     */
    public static StopwatchInstallation installIfNone() {
        IStopwatch currentStopwatch = get();
        if (currentStopwatch instanceof RealStopwatch) {
            return new StopwatchInstallation(false, (RealStopwatch) currentStopwatch);
        } else {
            return new StopwatchInstallation(true, install());
        }
    }

    /**
     * Shared do-nothing stopwatch. It holds no state, so one instance serves every thread.
     */
    static final IStopwatch NO_WATCH = new IStopwatch() {
        @Override
        public IStopwatch stop() {
            return this;
        }

        @Override
        public IStopwatch start(String tag) {
            return this;
        }
    };

    /**
     * This method turns real stopwatch into a XML representation comprising its node duration
     * timers
     *
     * @param watch
     *        real stopwatch (see {@link RealStopwatch}) for dumping
     * @param fractionThreshold
     *        (fraction of the root node) for subnodes. Event with duration 200 ms in fraction 0.01
     *        is visible only if the root node duration does not exceed 20 sec.
     * @return XML representation of the node
     */
    public static String dump(RealStopwatch watch, double fractionThreshold) {
        StringBuilder sb = new StringBuilder();
        // The cut-off is a share of the root's total time. For example, root 20000 ms with
        // fraction 0.01 gives a threshold of 200 ms.
        long threshold = (long) (watch.root.duration * fractionThreshold);
        dump(watch.root, sb, threshold, 0);
        return sb.toString();
    }

    /**
     * This method turns stopwatch node into a XML representation comprising its node duration
     * timers
     *
     * @param node
     *        stopwatch node for dumping
     * @param sb
     *        output string builder
     * @param threshold
     *        minimal duration in milliseconds of a subnode to be dumped
     * @param level
     *        top call should provide "0"
     */
    public static void dump(RealStopwatch.StopwatchNode node, StringBuilder sb, double threshold, int level) {
        // The root (level 0) is always printed. Any other node shorter than the threshold is
        // skipped along with its entire subtree, even when a child would be above the threshold on
        // its own.
        if (level == 0 || node.duration >= threshold) {
            String fixedTag = fixedTag(node.tag);
            // Writes total ms, invocation count, average, min, max and standard deviation. For
            // example, duration 40 with n 2 prints avg_ms 20.00.
            sb.append(String.format(
                "<%s ms=\"%d\" n=\"%d\" avg_ms=\"%.2f\" min_ms=\"%s\" max_ms=\"%s\" stddev_ms=\"%.2f\"", fixedTag,
                node.duration, node.numberOfInvocations,
                node.numberOfInvocations == 0 ? "NaN" : (double) node.duration / node.numberOfInvocations, node.min,
                node.max, node.stddev()));
            // A node with no children is written as a self-closing element; otherwise its children
            // are written in first-started order between the opening and closing tags.
            if (node.children.values().isEmpty()) {
                sb.append("/>");
            } else {
                sb.append(">");
                for (RealStopwatch.StopwatchNode child : node.children.values()) {
                    dump(child, sb, threshold, level + 1);
                }
                sb.append("</" + fixedTag + ">");
            }
        }
    }

    /**
     * Turns a tag into a usable element name by keeping letters, digits, '_' and '-', turning
     * whitespace into '_' and dropping everything else. For example, "load data." becomes
     * "load_data".
     */
    private static String fixedTag(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                sb.append(c);
            } else if (Character.isWhitespace(c)) {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * A real implementation of {@link IStopwatch} interface, which allows to get stopwatch-based
     * profiling statistics.
     */
    public static class RealStopwatch implements IStopwatch {
        /**
         * The root covers the stopwatch's whole lifetime, and current always points to the
         * innermost node that is still open.
         */
        final StopwatchNode root = new StopwatchNode(null, "ROOT");
        private StopwatchNode current = root;

        /**
         * Opens (or reuses) a child of the current node with this tag and makes it current, so
         * nested start calls build deeper levels.
         */
        @Override
        public IStopwatch start(String tag) {
            current = current.start(tag);
            return this;
        }

        @Override
        public IStopwatch stop() {
            // A stop with no matching start is ignored at the root, so an extra stop never closes
            // the root early.
            if (current != root) {
                current = current.stop();
            }
            return this;
        }

        /**
         * Closes every open node from the innermost outwards, then the root itself, so no node is
         * left without its last interval recorded.
         */
        public void complete() {
            while (current != root) {
                current = current.stop();
            }
            root.stop();
        }

        /**
         * Returns the root node of the hierarchy corresponding to RealStopwatch object lifetime
         */
        public StopwatchNode getRoot() {
            return root;
        }

        /**
         * Represent stopwatch tree node logged by real stopwatch
         */
        public static class StopwatchNode {
            /**
             * gets parent node (null if the node is root)
             */
            final StopwatchNode parent;

            /**
             * children nodes by their tags
             */
            final Map<String, StopwatchNode> children = Maps.newLinkedHashMap();

            /**
             * Name of this node and its key in the parent's children map.
             */
            @SuppressWarnings("javadoc")
            final String tag;

            /**
             * Time in milliseconds when the node was last started; stop() measures the interval
             * from this value.
             */
            private long start;
            /**
             * Sum of all recorded intervals for this node, in milliseconds.
             */
            @SuppressWarnings("javadoc")
            long duration;
            /**
             * Shortest and longest single interval. They start at the extreme long values so that
             * the first stop replaces both.
             */
            @SuppressWarnings("javadoc")
            long min = Long.MAX_VALUE;
            @SuppressWarnings("javadoc")
            long max = Long.MIN_VALUE;
            /**
             * Sum of squared intervals, used by stddev() together with duration and the invocation
             * count.
             */
            @SuppressWarnings("javadoc")
            long sumSq;
            /**
             * Incremented on every start, not on stop, so it counts starts including one still in
             * progress.
             */
            @SuppressWarnings("javadoc")
            int numberOfInvocations;

            @SuppressWarnings("javadoc")
            public StopwatchNode(StopwatchNode parent, String tag) {
                this.parent = parent;
                this.tag = tag;
            }

            /**
             * Records the current time as the start of a new interval and counts one more
             * invocation.
             */
            void doStart() {
                start = System.currentTimeMillis();
                ++numberOfInvocations;
            }

            @SuppressWarnings("javadoc")
            public StopwatchNode start(String childTag) {
                // Repeated starts of the same tag under the same parent share one node, so their
                // times add up. The same tag under a different parent is a separate node.
                StopwatchNode child = children.get(childTag);
                if (child == null) {
                    child = new StopwatchNode(this, childTag);
                    children.put(childTag, child);
                }
                child.doStart();
                return child;
            }

            /**
             * @return standard deviation of the invocation time in milliseconds
             */
            public double stddev() {
                // Guards against division by zero for a node that was never started.
                if (numberOfInvocations == 0) {
                    return 0;
                }
                // Population standard deviation computed as sqrt(|sumSq - duration²/n| / n). For
                // example, intervals 10 and 30 give sumSq 1000 and duration 40, so (1000 - 800) /
                // 2 = 100 and the result is 10.
                return Math.sqrt(Math.abs(sumSq - (double) (duration * duration) / numberOfInvocations)
                                 / numberOfInvocations);
            }

            @SuppressWarnings("javadoc")
            public StopwatchNode stop() {
                // Adds the interval since the last start to the totals and returns the parent,
                // which becomes current.
                long delta = System.currentTimeMillis() - start;
                duration += delta;
                sumSq += delta * delta;
                if (delta < min) {
                    min = delta;
                }
                if (delta > max) {
                    max = delta;
                }
                return parent;
            }
        }
    }
}
