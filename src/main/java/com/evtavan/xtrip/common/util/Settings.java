/*
 * Persists the state of a subclass as a properties file under Environment.getDataFolder(), in
 * settings/<name>.properties. save asks the subclass to write into a fresh Properties object and
 * then stores it to disk. load fills a Properties object from disk, when the file exists, and
 * hands it to the subclass's read. Both save and load catch every exception and log it as a
 * warning, so callers never see I/O or subclass failures.
 */
package com.evtavan.xtrip.common.util;

import com.evtavan.xtrip.common.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application settings, stored as a properties file in the "settings" subfolder of the data
 * folder.
 */
public abstract class Settings {

    private final transient Logger log = LoggerFactory.getLogger(getClass());

    private final File file;

    @SuppressWarnings("javadoc")
    public Settings(Class<?> cls) {
        // Uses the fully qualified class name as the file name, e.g. com.x.Foo gives
        // settings/com.x.Foo.properties.
        this(cls.getName());
    }

    @SuppressWarnings("javadoc")
    public Settings(String name) {
        file = new File(Environment.getDataFolder(), String.format("settings/%s.properties", name));
    }

    @SuppressWarnings("javadoc")
    public void save() {
        // write runs before any file is touched, so an exception in the subclass leaves the
        // existing file unchanged.
        try {
            Properties props = new Properties();
            write(props);
            // Creates the settings folder if it is missing; if creation fails, the
            // FileOutputStream constructor throws and the warning path takes over.
            file.getParentFile().mkdirs();
            OutputStream strm = new FileOutputStream(file);
            // The finally block closes the stream even when store fails.
            try {
                props.store(strm, null);
            } finally {
                strm.close();
            }
            log.debug("settings saved to " + file);
        } catch (Exception e) {
            log.warn("failed saving settings to " + file, e);
        }
    }

    @SuppressWarnings("javadoc")
    public void load() {
        try {
            Properties props = new Properties();
            // A missing file is not an error: read still runs with empty properties, so the
            // subclass falls back to its own defaults.
            if (file.isFile()) {
                InputStream strm = new FileInputStream(file);
                try {
                    props.load(strm);
                } finally {
                    strm.close();
                }
            }
            // Exceptions thrown by the subclass's read are caught by the same handler and only
            // logged.
            read(props);
            log.debug("settings loaded from " + file);
        } catch (Exception e) {
            log.warn("failed loading settings from " + file, e);
        }
    }

    /**
     * Should write object properties to {@link Properties} object.
     *
     * @param props
     *        target properties
     * @throws Exception
     */
    protected abstract void write(Properties props) throws Exception;

    /**
     * Should read object properties from {@link Properties} object.
     *
     * @param props
     *        source properties
     * @throws Exception
     */
    protected abstract void read(Properties props) throws Exception;

    /**
     * Implemented by objects that have an associated settings object.
     */
    public interface HasSettings {
        /**
         * Returns settings object.
         */
        Settings getSettings();
    }
}
