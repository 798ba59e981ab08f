/*
 * Boots a real JPF application from a temporary folder. The test writes an update index, two
 * plug-in manifests and boot.properties, then boots with the common library plug-in and the
 * temporary plugins folder as repositories. The App plug-in publishes registries in configure. In
 * startApplication it records a report of the environment folders, the index checksum and registry
 * counts, which the test compares with what it configured. A second JVM started on the same
 * configuration must be refused because the data folder is locked. Finally the application is
 * stopped and the thread's context class loader is restored.
 */
package com.evtavan.xtrip.common.plugin;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.format.object.FormatObjectsRegistry;
import com.evtavan.xtrip.common.format.object.FormatObjectsRegistryPublisher;
import com.evtavan.xtrip.common.model.IncidentsLogicPublisher;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistryPublisher;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcesRegistryConfigurator;
import com.evtavan.xtrip.common.update.UpdateIndexFile;
import com.evtavan.xtrip.common.util.interceptors.HasPriority;
import com.evtavan.xtrip.common.util.interceptors.InterceptorsRegistry;
import com.evtavan.xtrip.common.util.interceptors.InterceptorsRegistryPublisher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.java.plugin.boot.Application;
import org.java.plugin.boot.Boot;
import org.java.plugin.boot.BootErrorHandlerConsole;
import org.java.plugin.util.ExtendedProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseApplicationPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Core plug-in of the test application; loaded by its JPF plug-in class loader, so the test reads it as a Supplier. */
    public static class App extends BaseApplicationPlugin implements Supplier<String> {
        /**
         * Set only by startApplication, so it stays null until the application has started.
         */
        private String report;

        @Override
        protected void configure(ExtendedProperties config, String[] args) throws Exception {
            // These publish calls run before startApplication, so the report there can read the
            // restriction, interceptor and format registries.
            new RestrictionResourcesRegistryPublisher().publish();
            new FormatObjectsRegistryPublisher().publish();
            new InterceptorsRegistryPublisher().publish();
            new IncidentsLogicPublisher().publish();
        }

        @Override
        public void startApplication() {
            // The fields are joined with single spaces, in the exact order of the expected string.
            // The operations count comes from the restriction registry, which the
            // StandardRestrictionResourcesRegistryConfigurator extension fills. The interceptor
            // count comes from the Interceptor extension, and "extra" tells whether test.extra was
            // activated.
            report = String.join(" ", Environment.getApplicationId(), Environment.getRootFolder().getPath(),
                    Environment.getDataFolder().getPath(), Environment.getConfigurationFolder().getPath(),
                    Environment.getTempFolder().getPath(), UpdateIndexFile.get().getCheckSum(),
                    "operations=" + RestrictionResourcesRegistry.get().getOperations().size(),
                    "interceptors=" + Environment.getPublished(InterceptorsRegistry.class).getInterceptors(HasPriority.class).size(),
                    "formats=" + Environment.isPublished(FormatObjectsRegistry.class),
                    "extra=" + getManager().isPluginActivated(getManager().getRegistry().getPluginDescriptor("test.extra")));
        }

        @Override
        public String get() {
            return report;
        }
    }

    /**
     * Declared through test.app's Interceptor extension, so the report counts exactly one
     * HasPriority interceptor.
     */
    public static class Interceptor implements HasPriority {
        @Override
        public double getPriority() {
            return 0;
        }
    }

    @Test
    public void bootStartsApplicationAndLocksDataFolder() throws Exception {
        // Canonical form, so the folder paths the application reports can be compared as plain
        // strings with those built here.
        File root = tmp.getRoot().getCanonicalFile();
        UpdateIndexFile index = new UpdateIndexFile();
        // Its checksum appears in the expected report, and it is saved where the application
        // looks: data/update-repository/index.xml.
        index.updateCheckSums();
        new File(root, "data/update-repository").mkdirs();
        index.saveToXml(new File(root, "data/update-repository/index.xml"));
        // The location of the compiled test classes. It becomes test.app's code library, so JPF
        // can load App and Interceptor.
        File testClasses = new File(App.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The body continues the opening plugin tag. It names App as the plug-in class, imports
        // the common plug-in, adds the code library and declares the two extensions.
        manifest(root, "test.app", "class='" + App.class.getName() + "'><requires><import plugin-id='com.evtavan.xtrip.common'/></requires>"
                + "<runtime><library id='code' path='" + testClasses.toURI() + "' type='code'/></runtime>"
                + extension("RestrictionResourcesRegistryConfigurator", "class", StandardRestrictionResourcesRegistryConfigurator.class)
                + extension("Interceptor", "interface", HasPriority.class, "class", Interceptor.class));
        // The body ">" only closes the opening tag, giving an empty plug-in; the report expects it
        // to be activated.
        manifest(root, "test.extra", ">");
        // the library plug-in is target/classes itself: plugin.xml at its root, code library "./"
        File library = new File(BaseApplicationPlugin.class.getResource("/plugin.xml").toURI()).getParentFile();
        ExtendedProperties config = new ExtendedProperties();
        config.setProperty("org.java.plugin.boot.applicationPlugin", "test.app");
        // A comma-separated list of two repositories: the library folder first, then the temporary
        // plugins folder.
        config.setProperty("org.java.plugin.boot.pluginsRepositories", library + "," + new File(root, "plugins"));
        config.setProperty("org.java.plugin.boot.errorHandler", BootErrorHandlerConsole.class.getName());
        // plug-in class loaders look in their own libraries first, so JpfUtil finds its plug-in manager
        config.setProperty("org.java.plugin.standard.StandardPluginLifecycleHandler.probeParentLoaderLast", "true");
        config.setProperty("test.app.appId", "test");
        config.setProperty("test.app.rootFolder", root.getPath());
        config.setProperty("test.app.dataFolder", new File(root, "data").getPath());
        config.setProperty("test.app.configFolder", new File(root, "run/config").getPath());
        config.setProperty("test.app.tempFolder", new File(root, "run/temp").getPath());
        File bootProperties = new File(root, "boot.properties");
        // Written to disk for the second JVM, which reads it through jpf.boot.config; this JVM
        // boots straight from the config object.
        try (OutputStream out = new FileOutputStream(bootProperties)) {
            config.store(out, null);
        }

        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        Application app = Boot.boot(config, false, Boot.BOOT_MODE_SHELL, new BootErrorHandlerConsole(), new String[0]);
        try {
            assertEquals(String.join(" ", "test", root.getPath(), config.getProperty("test.app.dataFolder"),
                    config.getProperty("test.app.configFolder"), config.getProperty("test.app.tempFolder"),
                    index.getCheckSum(), "operations=9 interceptors=1 formats=true extra=true"), ((Supplier<?>) app).get());
            assertTrue(new File(root, "run/temp").isDirectory());
            // a second instance on the same data folder, in another JVM
            Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "-Djpf.boot.config=" + bootProperties,
                    Boot.class.getName()).directory(root).redirectErrorStream(true).start();
            // All output is read before waitFor, so the child cannot stall on a full output pipe.
            String output = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            second.waitFor();
            assertTrue(output, output.contains("Another instance of the application is running"));
            // the refused instance leaves the running instance's lock file in place
            assertTrue(new File(root, "data/.lock").exists());
        } finally {
            Boot.stopApplication(app);
            // initApplication made the plug-in's class loader the context loader of this thread
            Thread.currentThread().setContextClassLoader(contextLoader);
        }
    }

    /**
     * Builds an extension on a point of the common plug-in, using the point name as the extension
     * id. Parameters come in id and Class pairs, and each value is written as the class name. For
     * example, ("Interceptor", "interface", HasPriority.class, "class", Interceptor.class) gives
     * two parameter elements. An odd count throws at parameters[i + 1].
     */
    private static String extension(String point, Object... parameters) {
        StringBuilder sb = new StringBuilder("<extension plugin-id='com.evtavan.xtrip.common' point-id='" + point + "' id='" + point + "'>");
        for (int i = 0; i < parameters.length; i += 2) {
            sb.append("<parameter id='" + parameters[i] + "' value='" + ((Class<?>) parameters[i + 1]).getName() + "'/>");
        }
        return sb.append("</extension>").toString();
    }

    /**
     * Writes plugins/<id>/plugin.xml with version 1.0.0. Only "</plugin>" is appended, so the body
     * must finish the opening tag itself, either with attributes or with ">".
     */
    private static void manifest(File root, String id, String body) throws Exception {
        File file = new File(root, "plugins/" + id + "/plugin.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList("<?xml version='1.0'?>",
                "<!DOCTYPE plugin PUBLIC '-//JPF//Java Plug-in Manifest 1.0' 'http://jpf.sourceforge.net/plugin_1_0.dtd'>",
                "<plugin id='" + id + "' version='1.0.0' " + body + "</plugin>"));
    }
}
