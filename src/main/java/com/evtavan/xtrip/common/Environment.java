/*
 * Holds process-wide settings and a registry of shared objects keyed by class. The settings are
 * the application id, a random per-process instance id, the git revision and four folders.
 * configure sets the settings once. dispose unpublishes objects in reverse publish order,
 * disposing or closing each, then clears the application id so configure can run again. publish
 * and getPublishedWithWait meet on a per-class monitor: waiters block until a publish on the same
 * key calls notifyAll. Calling initTest before configure skips reading git.properties, and isTest
 * fixes the test flag at its first call.
 */
package com.evtavan.xtrip.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unused", "unchecked"})
public final class Environment {

    static final Logger log = LoggerFactory.getLogger(Environment.class);

    // Generated once when the class loads, so each load of Environment gets its own id.
    private static final String instanceId = UUID.randomUUID().toString();

    private static String applicationId;

    private static String gitRevision;

    private static File configurationFolder;

    private static File dataFolder;

    private static File tempFolder;

    private static File rootFolder;

    private static final ConcurrentMap<Class<?>, Object> publishedObjects = new ConcurrentHashMap<>();
    // Records keys in publish order so dispose can tear objects down in reverse.
    private static final ConcurrentLinkedQueue<Class<?>> queue = new ConcurrentLinkedQueue<>();

    // One lock object per key class, created on demand and never removed; publish and
    // getPublishedWithWait must get the same monitor for wait and notifyAll to pair up.
    private static final ConcurrentMap<Class<?>, Object> publishMonitors = new ConcurrentHashMap<>();
    // Runs f while holding the key's monitor and passes that monitor so f can wait on it or notify
    // it.
    private static void withPublishMonitor(Class<?> cls, Consumer<Object> f) {
        Object monitor = publishMonitors.computeIfAbsent(cls, c -> new Object());
        synchronized (monitor) {
            f.accept(monitor);
        }
    }
    private static <T> T withPublishMonitor(Class<?> cls, Function<Object, T> f) {
        Object monitor = publishMonitors.computeIfAbsent(cls, c -> new Object());
        synchronized (monitor) {
            return f.apply(monitor);
        }
    }

    // Volatile so a flag set by initTest in one thread is seen by configure in another.
    private static volatile boolean test;

    // applicationId doubles as the configured flag, so a null appId is rejected before it is
    // stored; folders are stored as given, including null.
    public static void configure(String appId, File rootFolder, File configFolder, File dataFolder, File tempFolder) {
        if (Environment.applicationId != null) {
            throw new IllegalStateException("environment already configured");
        }
        if (appId == null) {
            throw new IllegalArgumentException("application ID");
        }
        Environment.applicationId = appId;
        // In test mode gitRevision is left unchanged.
        if (!test) {
            // When git.properties is absent getResourceAsStream returns null and Properties.load
            // throws NullPointerException, which the catch turns into "-"; a file without the key
            // also yields "-".
            try (InputStream is = Environment.class.getClassLoader().getResourceAsStream("git.properties")) {
                Properties gitProperties = new Properties();
                gitProperties.load(is);
                gitRevision = gitProperties.getProperty("git.revision", "-");
            }
            catch (NullPointerException | IOException ex) {
                gitRevision = "-";
            }
        }
        Environment.rootFolder = rootFolder;
        Environment.configurationFolder = configFolder;
        Environment.dataFolder = dataFolder;
        Environment.tempFolder = tempFolder;
        log.debug("application ID is " + applicationId);
        log.debug("instance ID is " + instanceId);
        log.debug("root folder is " + Environment.rootFolder);
        log.debug("configuration folder is " + Environment.configurationFolder);
        log.debug("data folder is " + Environment.dataFolder);
        log.debug("TEMP folder is " + Environment.tempFolder);
        log.info("configured");
    }

    // Works on a reversed copy of the queue, e.g. publishing A then B disposes B first, then A.
    public static void dispose() {
        ArrayList<Class<?>> list = null;
        list = new ArrayList<>(queue);
        Collections.reverse(list);
        for (Class<?> cls : list) {
            log.info("dispose " + cls);
            unpublish(cls);
        }
        // Objects still present here are dropped without being disposed or closed.
        if (!publishedObjects.isEmpty()) {
            log.warn("not all objects were unpublished");
            publishedObjects.clear();
        }
        // Clearing applicationId lets configure run again; folders and gitRevision keep their old
        // values until then.
        applicationId = null;
    }

    // Keyed by the runtime class, so lookups must use that exact class, not a supertype; a second
    // object of the same class throws and the first stays published; a null obj fails at getClass.
    public static <T> void publish(T obj) {
        Class<?> key = obj.getClass();
        withPublishMonitor(key, monitor -> {
            if (publishedObjects.putIfAbsent(key, obj) != null) {
                throw new IllegalArgumentException(String.format("object of class %s already published", obj.getClass().getName()));
            }
            queue.add(key);
            log.info("published " + obj);
            // Wakes threads blocked in getPublishedWithWait on this key.
            monitor.notifyAll();
        });
    }

    // Keyed by the given class, which lets an implementation be found under an interface such as
    // TimeService.
    public static <T> void publish(Class<? super T> cls, T obj) {
        withPublishMonitor(cls, monitor -> {
            if (publishedObjects.putIfAbsent(cls, obj) != null) {
                throw new IllegalArgumentException(String.format("object of class %s already published", cls.getName()));
            }
            queue.add(cls);
            log.info(String.format("published %s, class = %s", obj, cls.getName()));
            monitor.notifyAll();
        });
    }

    // Replacing stores the new object without disposing the old one and without adding a second
    // queue entry.
    public static <T> void publishOrReplace(T obj) {
        synchronized (publishedObjects) {
            Class<?> key = obj.getClass();
            if (isPublished(key)) {
                publishedObjects.put(key, obj);
                log.info("replaced " + obj);
            }
            else {
                publish(obj);
            }
        }
    }

    // Disposable takes precedence over AutoCloseable; errors from either are logged and the entry
    // is removed anyway; an unknown class is ignored.
    public static void unpublish(Class<?> cls) {
        Object object = publishedObjects.get(cls);
        if (object != null) {
            if (object instanceof Disposable) {
                try {
                    ((Disposable) object).dispose();
                }
                catch (Throwable t) {
                    log.error("failed disposing " + object, t);
                }
            }
            else if (object instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) object).close();
                }
                catch (Throwable t) {
                    log.error("failed closing " + object, t);
                }
            }
            publishedObjects.remove(cls);
            queue.remove(cls);
        }
    }

    public static boolean isPublished(Class<?> cls) {
        return publishedObjects.containsKey(cls);
    }

    // Exact-key lookup that throws instead of returning null.
    public static <T> T getPublished(Class<T> cls) {
        Object result = publishedObjects.get(cls);
        if (result == null) {
            throw new IllegalArgumentException(String.format("object of class %s not published", cls.getName()));
        }
        return (T) result;
    }

    // Blocks with no timeout, rechecking after each wakeup; wait releases the monitor so publish
    // can enter, and an interrupt is rethrown wrapped in RuntimeException.
    public static <T> T getPublishedWithWait(Class<T> cls) {
        return withPublishMonitor(cls, monitor -> {
            while (!publishedObjects.containsKey(cls)) {
                try {
                    log.warn("waiting for {} to be published", cls.getName());
                    monitor.wait();
                }
                catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
            Object result = publishedObjects.get(cls);
            if (result == null) {
                throw new IllegalArgumentException(String.format("object of class %s not published", cls.getName()));
            }
            log.info("got published {} after waiting", cls.getName());
            return (T) result;
        });
    }

    // A read-only live view that reflects later publishes and unpublishes.
    public static Map<Class<?>, Object> getPublishedObjects() {
        return Collections.unmodifiableMap(publishedObjects);
    }

    public static String getInstanceId() {
        return instanceId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getGitRevision() {
        return gitRevision;
    }

    public static File getConfigurationFolder() {
        return configurationFolder;
    }

    public static File getDataFolder() {
        return dataFolder;
    }

    public static File getTempFolder() {
        return tempFolder;
    }

    public static File getRootFolder() {
        return rootFolder;
    }

    public static void initTest() {
        test = true;
    }

    // TestHolder initializes on the first call, so the flag read then is kept; a later initTest
    // does not change what this returns.
    public static boolean isTest() {
        return TestHolder.TEST;
    }

    private static class TestHolder {

        public static final boolean TEST = test;
    }

    private Environment() {

    }
}
