/*
 * Loads localized key-value resources from .properties or .xml files found next to a base URL, and
 * caches one Properties object per requested locale. findResource and getResource resolve keys
 * through getBundle, which loads the file via lookup and loadBundle on first use. It falls back
 * from the requested locale's file to the English one and then to the unsuffixed base file. A key
 * missing from the chosen bundle is retried in the English bundle unless switched off with
 * setTryToUseEnglish. getResource returns the key itself when nothing is found.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**Локализованные ресурсы приложения.*/
public final class Resources {

    /**
     * Static, so the switch applies to every instance; it governs only the per-key retry in
     * findResource, not the file fallback in getBundle.
     */
    private static boolean tryToUseEnglish = true;

    private static final int MAX_NUM_LOCALES = 8;

    private final transient Logger log = LoggerFactory.getLogger(getClass());
    private final URL base;
    private final String baseName;
    private final ConcurrentHashMap<Locale, Properties> bundles;

    public Resources(URL baseUrl) {
        this.bundles = new ConcurrentHashMap<>(MAX_NUM_LOCALES, 0.95f, 1);
        base = baseUrl;
        // The file name between the last slash and its first dot becomes the base, e.g. a path
        // ending in Foo.class yields "l10n/Foo", which is resolved later relative to the base URL.
        String name = base.getPath();
        int p = name.lastIndexOf('/');
        if (p != -1) {
            name = name.substring(p + 1);
        }
        p = name.indexOf('.');
        if (p != -1) {
            name = name.substring(0, p);
        }
        baseName = "l10n/" + name;
    }

    public Resources(URL baseUrl, String baseNm) {
        this.bundles = new ConcurrentHashMap<>(MAX_NUM_LOCALES, 0.95f, 1);
        base = baseUrl;
        baseName = baseNm;
    }

    /**
     * Возвращает значение ресурса (локаль будет определена на текущую).
     *
     * @param key Ключ ресурса.
     * @return Значение ресурса или ключ, если не найдено (также будет произведено логирование с уровнем
     * {@link org.slf4j.Logger#warn warn}).
     */
    public String getResource(String key) {
        return getResource(key, LocaleManager.get().getCurrentLocale());
    }

    /**
     * Возвращает значение ресурса.
     *
     * @param key  Ключ ресурса.
     * @param lang Локаль.
     * @return Значение ресурса или ключ, если не найдено (также будет произведено логирование с уровнем
     * {@link org.slf4j.Logger#warn warn}).
     */
    public String getResource(String key, Locale lang) {
        String result = findResource(key, lang);
        if (result != null) {
            return result;
        } else {
            log.warn(String.format(
                    "no resource with key %s found for locale %s", key, lang));
            return key;
        }
    }

    /**
     * Возвращает значение ресурса (локаль будет определена на текущую).
     *
     * @param key Ключ ресурса.
     * @return Значение ресурса или <code>null</code>.
     */
    public String findResource(String key) {
        return findResource(key, LocaleManager.get().getCurrentLocale());
    }

    /**
     * Возвращает значение ресурса.
     *
     * @param key  Ключ ресурса.
     * @param lang Локаль.
     * @return Значение ресурса или <code>null</code>.
     */
    public String findResource(String key, Locale lang) {
        String result = null;
        try {
            // A null locale is not accepted here: ConcurrentHashMap rejects null keys with
            // NullPointerException.
            result = getBundle(lang).getProperty(key);
        } catch (IOException ioe) {
            log.error(String.format("failed loading bundle %s for locale %s", this, lang), ioe);
        }
        if (result == null) {
            if (!Locale.ENGLISH.getLanguage().equals(lang.getLanguage()) && tryToUseEnglish) {
                try {
                    result = getBundle(Locale.ENGLISH).getProperty(key);
                } catch (IOException ioe) {
                    log.error(String.format("failed loading bundle %s for locale %s", this, Locale.ENGLISH), ioe);
                }
                if (result != null) {
                    log.warn(String.format("no resource with key %s found for locale %s but exists for default locale", key, lang));
                }
            }
        }
        return result;
    }

    private Properties getBundle(Locale lang) throws IOException {
        // The cache is keyed by the requested locale, so a locale that fell back to the English or
        // base file keeps that content for all later calls without checking for its own file
        // again.
        Properties result = bundles.get(lang);
        if (result == null) {
            result = loadBundle(lang);
            if (result == null) {
                if (!Locale.ENGLISH.getLanguage().equals(lang.getLanguage())) {
                    result = loadBundle(Locale.ENGLISH);
                }
                if (result == null) {
                    result = loadBundle(null);
                }
                if (result == null) {
                    log.warn(String.format("no resources found for locale %s and base %s", lang, base + baseName));
                    // An empty Properties is cached so a missing resource set is not searched for
                    // again on each call.
                    result = new Properties();
                }
            }
            // If another thread stored a bundle for the same locale first, that one is returned so
            // all callers share a single instance.
            Properties savedResult = bundles.putIfAbsent(lang, result);
            if (savedResult != null) {
                return savedResult;
            }
        }
        return result;
    }

    private Properties loadBundle(Locale lang) throws IOException {
        URL url = lookup(lang);
        if (url == null) {
            return null;
        }
        Properties result = new Properties();
        InputStream strm = IoUtil.getResourceInputStream(url);
        Reader rdr = new InputStreamReader(strm, "utf-8");
        try {
            // XML files are read from the raw stream, since they declare their own encoding, while
            // properties files go through the UTF-8 reader; the suffix test ignores case.
            if (url.getPath().toLowerCase(Locale.getDefault()).endsWith(".xml")) {
                result.loadFromXML(strm);
            } else {
                result.load(rdr);
            }
        } finally {
            rdr.close();
            strm.close();
        }
        log.debug(String.format("loaded resources from %s for locale %s", url, lang));
        return result;
    }

    private URL lookup(Locale locale) throws IOException {
        if (locale == null) {
            return lookup(baseName);
        }
        // Candidates run from most to least specific: the full code, e.g. Foo_ru_RU;
        // language_country when a variant is set; the language plus its upper-cased copy when the
        // country is empty, so plain ru also tries Foo_ru_RU; and finally the bare language,
        // Foo_ru.
        URL result = lookup(baseName + '_' + locale.toString());
        if (result != null) {
            return result;
        }
        if (!TextUtil.isBlank(locale.getVariant())) {
            result = lookup(baseName + '_' + locale.getLanguage() + '_' + locale.getCountry());
            if (result != null) {
                return result;
            }
        }
        if (TextUtil.isBlank(locale.getCountry())) {
            result = lookup(baseName + '_' + locale.getLanguage() + '_' + locale.getLanguage().toUpperCase(Locale.getDefault()));
            if (result != null) {
                return result;
            }
        }
        return lookup(baseName + '_' + locale.getLanguage());
    }

    private URL lookup(String name) throws IOException {
        // Names are resolved against the base URL like relative links, so the files sit beside the
        // base file; properties is preferred over xml when both exist.
        URL url = new URL(base, name + ".properties");
        if (IoUtil.isResourceExists(url)) {
            return url;
        }
        log.debug("resources file not found: " + url);
        url = new URL(base, name + ".xml");
        if (IoUtil.isResourceExists(url)) {
            return url;
        }
        log.debug("resources file not found: " + url);
        return null;
    }

    /**
     * Позволяет запретить использовать английскую локаль при отсутствии ресурсов для текущей.
     */
    public static void setTryToUseEnglish(boolean val) {
        tryToUseEnglish = val;
    }

    @Override
    public String toString() {
        return String.format("{Resources: base=%s, baseName=%s}", base, baseName);
    }
}
