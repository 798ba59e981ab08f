/*
 * Makes ResourceBundle load properties files through a reader with a charset chosen by the caller.
 * getFormats limits the lookup to the properties format, so bundle classes are never tried.
 * newBundle builds the standard resource name for each candidate locale. It opens that resource in
 * one of two ways, depending on whether this is a reload, and decodes it with the stored encoding.
 */
package com.evtavan.xtrip.common.l10n.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import com.evtavan.xtrip.common.util.IoUtil;

/**
 * Loads properties bundles in the given encoding (e.g. "UTF8") instead of the default one.
 * Only properties files are looked up, never bundle classes.
 */
public class ResourceBundleControlExt extends ResourceBundle.Control {

    /**
     * Charset name given to InputStreamReader. A name the JVM does not support makes newBundle
     * throw UnsupportedEncodingException, which is an IOException.
     */
    private final String encoding;

    public ResourceBundleControlExt(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public List<String> getFormats(String baseName) {
        return FORMAT_PROPERTIES;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        // Uses the standard naming, so base "msg" with locale ru gives "msg_ru.properties", with
        // dots in the base name turned into slashes.
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = null;
        if (reload) {
            // A reload must bypass the URL connection cache to see a changed file.
            URL url = loader.getResource(resourceName);
            if (url != null) {
                stream = IoUtil.getResourceInputStream(url);
            }
        } else {
            stream = loader.getResourceAsStream(resourceName);
        }
        if (stream == null) {
            // Returning null tells ResourceBundle that this candidate does not exist, and the
            // lookup moves on to the next candidate locale.
            return null;
        }
        // Closing the reader also closes the stream, whichever branch opened it.
        try (Reader reader = new InputStreamReader(stream, encoding)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
