/*
 * Example application plug-in that sets up the library, then prints what it was given. In
 * configure it publishes four library objects in a fixed order: the restriction resources
 * registry, the format objects registry, the interceptors registry and the incidents logic. In
 * startApplication it writes to standard output the Environment folders, the update index header,
 * and one line per common, server and client plug-in file. Last, it prints how many operations the
 * restriction resources registry holds.
 */
package example.app;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.format.object.FormatObjectsRegistryPublisher;
import com.evtavan.xtrip.common.model.IncidentsLogicPublisher;
import com.evtavan.xtrip.common.plugin.BaseApplicationPlugin;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistryPublisher;
import com.evtavan.xtrip.common.update.UpdateFile;
import com.evtavan.xtrip.common.update.UpdateIndexFile;
import com.evtavan.xtrip.common.util.interceptors.InterceptorsRegistryPublisher;

import java.util.List;

import org.java.plugin.util.ExtendedProperties;

/**
 * Core plug-in of the example application: publishes the library's registries, then prints what
 * it was given.
 */
public class ExampleApp extends BaseApplicationPlugin {

    /**
     * Only publishes; reads no keys from config and ignores args.
     */
    @Override
    protected void configure(ExtendedProperties config, String[] args) throws Exception {
        new RestrictionResourcesRegistryPublisher().publish();
        new FormatObjectsRegistryPublisher().publish();
        new InterceptorsRegistryPublisher().publish();
        new IncidentsLogicPublisher().publish();
    }

    @Override
    public void startApplication() throws Exception {
        // Output only: each value is printed as returned, so a null folder shows as "null".
        System.out.println("application id: " + Environment.getApplicationId());
        System.out.println("root folder:    " + Environment.getRootFolder());
        System.out.println("data folder:    " + Environment.getDataFolder());
        System.out.println("config folder:  " + Environment.getConfigurationFolder());
        System.out.println("temp folder:    " + Environment.getTempFolder());
        // Checksum and comment come from the index object itself; its three lists are printed in
        // the order common, server, client.
        UpdateIndexFile index = UpdateIndexFile.get();
        System.out.println("update index:   checkSum " + index.getCheckSum() + ", comment " + index.getComment());
        print("common", index.getCommonPlugins());
        print("server", index.getServerPlugins());
        print("client", index.getClientPlugins());
        // filled by the configurator this plug-in connects to the library's extension point
        System.out.println("restriction operations: " + RestrictionResourcesRegistry.get().getOperations().size());
    }

    /**
     * Prints nothing for an empty list; each file gives one indented line prefixed with its
     * section, for example "  server: x.zip, 10 bytes, checkSum ..., 3 entries".
     */
    private static void print(String section, List<UpdateFile> files) {
        for (UpdateFile file : files) {
            System.out.println("  " + section + ": " + file.getName() + ", " + file.getSize() + " bytes, checkSum "
                    + file.getCheckSum() + ", " + file.getEntries().size() + " entries");
        }
    }
}
