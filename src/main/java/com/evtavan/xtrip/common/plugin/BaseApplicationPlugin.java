/*
 * Boots the application as a plug-in. initApplication checks the root, data, config and temp
 * folders, locks a file in the data folder, loads the update index and publishes the folders and
 * index through Environment. It then activates the remaining plug-ins and finally calls the
 * subclass's configure. The lock stays in a field until doStop releases it, so a second instance
 * using the same data folder fails at startup.
 */
package com.evtavan.xtrip.common.plugin;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.update.UpdateIndexFile;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.Application;
import org.java.plugin.boot.ApplicationPlugin;
import org.java.plugin.boot.ErrorDialog;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.util.ExtendedProperties;

/**
 * Plug-in providing application core.
 */
public abstract class BaseApplicationPlugin extends ApplicationPlugin implements Application {

    /**
     * Exclusive lock on the data folder's .lock file; it stays null unless acquireLock succeeds.
     */
    private FileLock lock;

    @Override
    protected Application initApplication(ExtendedProperties config, String[] args)
            throws Exception {
        long timing = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("system info\r\n" + ErrorDialog.getErrorDetails(null));
        }
        // The root folder must already exist and is never created, unlike the data, config and
        // temp folders.
        File rootFolder = new File(config.getProperty("rootFolder", "."));
        rootFolder = rootFolder.getCanonicalFile();
        if (!rootFolder.isDirectory()) {
            throw new Exception(String.format("root folder %s not found",
                    rootFolder));
        }
        // Relative defaults such as ./data resolve against the process working directory, not
        // rootFolder; canonicalizing fixes the absolute path before checking and publishing.
        File dataFolder = new File(config.getProperty("dataFolder", "."
                + File.separator + "data"));
        dataFolder = dataFolder.getCanonicalFile();
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            throw new Exception(String.format("data folder %s not found",
                    dataFolder));
        }
        // The lock is taken before the config and temp folders are made or anything is published,
        // so a duplicate instance stops early.
        acquireLock(dataFolder);
        File configFolder = new File(config.getProperty("configFolder", "."
                + File.separator + "config"));
        configFolder = configFolder.getCanonicalFile();
        if (!configFolder.isDirectory() && !configFolder.mkdirs()) {
            throw new Exception(String.format("config folder %s not found",
                    configFolder));
        }
        File tempFolder = new File(config.getProperty("tempFolder", "."
                + File.separator + "temp"));
        tempFolder = tempFolder.getCanonicalFile();
        if (!tempFolder.isDirectory() && !tempFolder.mkdirs()) {
            throw new Exception(String.format("temporary folder %s not found",
                    tempFolder));
        }
        UpdateIndexFile updateIndexFile=new UpdateIndexFile();
        // The index is read from update-repository/index.xml under the data folder and published
        // right after the folders are configured.
        updateIndexFile.readFromXml(IoUtil.file2url(new File(dataFolder, "update-repository/index.xml")));
        Environment.configure(config.getProperty("appId", ""),
                rootFolder, configFolder, dataFolder, tempFolder);
        Environment.publish(updateIndexFile);
        // Makes this plug-in's class loader the thread context loader before other plug-ins
        // activate and configure runs, so context-loader class lookups see its classes.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        preactivatePlugins();
        configure(config, args);
        MiscUtil.logTiming(timing, "application initialized");
        return this;
    }

    /**
     * Returns without work when no PluginManager is found for this class.
     */
    private void preactivatePlugins() {
        PluginManager pm = PluginManager.lookup(this.getClass());
        if (pm == null) {
            return;
        }
        long timing = System.currentTimeMillis();
        int count = 0;
        for (PluginDescriptor descr : pm.getRegistry().getPluginDescriptors()) {
            if (pm.isPluginActivated(descr) || !pm.isPluginEnabled(descr) || pm.isBadPlugin(descr)) {
                continue;
            }
            // A failing plug-in is logged and skipped so the rest still start; with 5 candidates
            // and 1 failure the count logged is 4.
            try {
                pm.activatePlugin(descr.getId());
                count++;
            } catch (PluginLifecycleException ple) {
                log.error("failed activating plug-in " + descr, ple);
            }
        }
        MiscUtil.logTiming(timing, count + " plug-ins pre-activated");
    }

    protected abstract void configure(ExtendedProperties config, String[] args)
            throws Exception;

    @Override
    protected void doStart() throws Exception {
    }

    @Override
    protected void doStop() throws Exception {
        releaseLock();
    }

    /**
     * tryLock returns null when another process holds the lock, and IOExceptions are swallowed, so
     * both cases end with lock null and the exception below.
     */
    private void acquireLock(File dataFolder) throws Exception {
        try {
            File file = new File(dataFolder, ".lock");
            log.debug(String.format("file checked: %s, exists: %s",
                    file.getAbsolutePath(), file.exists()));
            file.createNewFile();
            log.debug(String.format("file created: %s, exists: %s",
                    file.getAbsolutePath(), file.exists()));
            lock = new RandomAccessFile(file, "rwd").getChannel().tryLock();
            if (lock != null) {
                // Removes the file on normal JVM exit, only once this instance holds the lock;
                // exclusion comes from the held lock, not from the file existing.
                file.deleteOnExit();
                log.debug(String.format("file lock acquired: %s",
                        lock.isShared()));
            }
        } catch (IOException e) {
            //ignore
        }
        if (lock == null) {
            throw new Exception(
                    "Another instance of the application is running. Please terminate and try again.");
        }
    }

    /**
     * Does nothing when no lock was ever acquired; I/O errors while releasing or closing are
     * ignored.
     */
    private void releaseLock() {
        if (lock == null) {
            return;
        }
        try {
            lock.release();
            lock.channel().close();
        } catch (IOException e) {
            //ignore
        }
    }

}
