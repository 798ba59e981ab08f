/*
 * Drives a Profiler whose clock the test sets by hand. It records two timings and one storage
 * load, then reads back the statistics for the key and the cache keys related to the load. A
 * ProfilingJmxBean on the platform MBean server must report the same average. The profiler is
 * published in Environment so that ProfilingHelper and EntityStorage reach it, and it is
 * unpublished in the finally block.
 */
package com.evtavan.xtrip.common.model.profiling;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.Doc;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.util.DateInterval;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class ProfilerTest {

    /**
     * Polls up to 50 times, 100 ms apart, for about five seconds, then asserts once more so that a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void recordsTimingsAndAnswersOverJmx() throws Exception {
        TestModel.publishEntityStorage();
        // The profiler's clock stands in the minute the JMX bean reads: the one ended a minute ago.
        while (System.currentTimeMillis() % 60000 < 1000 || System.currentTimeMillis() % 60000 > 55000)
            Thread.sleep(200);
        // Start of the previous whole minute; for example, now = 150,500 ms gives (90,500) / 60000
        // * 60000 = 60,000.
        long minute = (System.currentTimeMillis() - 60000) / 60000 * 60000;
        // A one-element array, so the time-service lambda reads the value the test changes later.
        long[] clock = {minute + 500};
        Properties props = new Properties();
        props.setProperty("enabled", "true");
        Profiler profiler = new Profiler(new ProfilerState(), props);
        profiler.setTimeService(() -> new Date(clock[0]));
        Environment.unpublish(Profiler.class);
        Environment.publish(profiler);
        profiler.start();
        try {
            clock[0] = minute + 1000;
            // With the clock at minute + 1000, these starts give 250 ms and 150 ms, averaging the
            // 200 checked below.
            ProfilingHelper.stat("test.op", minute + 750);
            ProfilingHelper.stat("test.op", minute + 850);
            // This load produces the advanced-cache keys awaited below.
            EntityStorage.get().load(Doc.class, "p1");
            DateInterval interval = new DateInterval(new Date(minute), new Date(minute + 60000));
            await(() -> profiler.getStatistics("test.op", interval).getAverageTiming() == 200);
            await(() -> profiler.getRelatedKeys("advanced-cache").contains("advanced-cache.entity.resolve.TestModel$Doc.actual"));

            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            new ProfilingJmxBean("ModelTest").register(server);
            ObjectName name = new ObjectName("ModelTest:name=ProfilingData");
            try {
                // The JMX operation takes "test$op" for the key "test.op". The bean reads the
                // minute that ended a minute ago, which the wait loop above made equal to the
                // profiler's clock minute.
                assertEquals(200.0, (Double) server.invoke(name, "getLastMinuteAverageTiming",
                        new Object[]{"test$op"}, new String[]{String.class.getName()}), 0.001);
            } finally {
                server.unregisterMBean(name);
            }
        } finally {
            profiler.updateConfiguration(new Properties()); // nothing to save on dispose
            Environment.unpublish(Profiler.class);
        }
    }
}
