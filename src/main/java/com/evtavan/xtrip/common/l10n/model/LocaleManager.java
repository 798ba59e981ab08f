/*
 * Holds the registered supported locales with their formatting data, maps locale codes to them
 * through aliases, and tracks a per-thread current locale. Locales must be added with
 * registerSupportedLocale before setCurrentLocale, getLocaleData or isSupportedLocale can accept
 * them. Each of these goes through findSupportedLocale, which reduces a requested locale to a
 * registered one. Outside tests a single lazily created instance is shared; in tests the instance
 * is fetched from Environment on every call.
 */
package com.evtavan.xtrip.common.l10n.model;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.TextUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleManager {

    private static class Holder {
        public static final LocaleManager INSTANCE =  Environment.getPublished(LocaleManager.class);
    }

    public static LocaleManager get() {
        if(!Environment.isTest()) {
            return Holder.INSTANCE;
        }
        return Environment.getPublished(LocaleManager.class);
    }

    private final transient Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Each thread starts on the default locale if it is supported, otherwise on Locale.ENGLISH
     * even when that is not registered. The value is fixed at the thread's first read, so later
     * setDefaultLocale calls do not change threads already initialized.
     */
    private final ThreadLocal<Locale> currentLocales = new ThreadLocal<Locale>() {
        @Override
        protected Locale initialValue() {
            Locale result = getDefaultLocale();
            if (!isSupportedLocale(result)) {
                result = Locale.ENGLISH;
            }
            return result;
        }
    };
    /**
     * A LinkedHashMap, so getSupportedLocales iterates in registration order.
     */
    final Map<Locale, LocaleData> supportedLocales = new LinkedHashMap<>();
    /**
     * Maps alias strings such as "ru" or "ru_RU" to a registered locale. A later registration with
     * the same alias replaces the earlier entry, so registering en_US and then en_GB makes "en"
     * resolve to en_GB.
     */
    private final Map<String, Locale> localeAliases = new HashMap<>();
    private final L10nResourcesManager l10nResourceManager = new L10nResourcesManager();

    private Locale defaultLocale = Locale.getDefault();

    public L10nResourcesManager getL10nResourceManager() {
        return l10nResourceManager;
    }

    public void registerSupportedLocale(Locale locale) {
        // loadLocaleData runs before put, so a missing bundle or key throws
        // MissingResourceException and nothing is registered.
        supportedLocales.put(locale, loadLocaleData(locale));
        log.debug("registered supported locale " + locale);
        if (!TextUtil.isBlank(locale.getVariant())) {
            String alias = locale.getLanguage() + '_' + locale.getCountry() + '_' + locale.getVariant();
            localeAliases.put(alias, locale);
            log.debug("registered supported locale alias " + alias);
        }
        if (!TextUtil.isBlank(locale.getCountry())) {
            String alias = locale.getLanguage() + '_' + locale.getCountry();
            localeAliases.put(alias, locale);
            log.debug("registered supported locale alias " + alias);
        }
        localeAliases.put(locale.getLanguage(), locale);
        log.debug("registered supported locale alias " + locale.getLanguage());
    }

    protected LocaleData loadLocaleData(Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(LocaleData.class.getName(), locale, LocaleData.class.getClassLoader(),
                new ResourceBundleControlExt("UTF8"));
        LocaleData result = new LocaleData();
        result.setLocale(locale);
        String str = bundle.getString("icon");
        // The icon value is tried as a resource relative to this class, then as a class loader
        // resource, and last as an absolute URL; if all fail the locale is still registered
        // without an icon.
        result.setIcon(LocaleManager.class.getResource(str));
        if (result.getIcon() == null) {
            result.setIcon(getClass().getClassLoader().getResource(str));
            if (result.getIcon() == null) {
                try {
                    result.setIcon(new URL(str));
                } catch (MalformedURLException mue) {
                    log.warn("failed parsing icon URL " + str);
                }
            }
        }
        if (result.getIcon() == null) {
            log.warn("no icon URL set for locale " + locale);
        }
        result.setDateFormatPattern(bundle.getString("dateFormat"));
        result.setDateTimeFormatPattern(bundle.getString("dateTimeFormat"));
        result.setTimeFormatPattern(bundle.getString("timeFormat"));
        result.setNumberFormatPattern(bundle.getString("numberFormat"));
        result.setPriceFormatPattern(bundle.getString("priceFormat"));
        result.setTimeZonePattern(bundle.getString("timeZone"));

        log.debug("loaded data for locale " + locale);

        return result;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(Locale value) {
        defaultLocale = value;
    }

    public Locale getCurrentLocale() {
        return currentLocales.get();
    }

    public LocaleData getCurrentLocaleData() {
        return getLocaleData(currentLocales.get());
    }

    public void setCurrentLocale(Locale value) {
        // The stored value is the matched registered locale, not the argument; e.g. de_AT with
        // only de registered makes de current.
        Locale supportedLocale = findSupportedLocale(value);
        if (supportedLocale == null) {
            throw new IllegalArgumentException("unsupported locale " + value);
        }
        currentLocales.set(supportedLocale);
    }

    public Collection<LocaleData> getSupportedLocales() {
        return supportedLocales.values();
    }

    public boolean isSupportedLocale(Locale locale) {
        return findSupportedLocale(locale)!=null;
    }

    public LocaleData getLocaleData(Locale locale) {
        Locale supportedLocale = findSupportedLocale(locale);
        if (supportedLocale == null) {
            throw new IllegalArgumentException("unsupported locale " + locale);
        }
        return supportedLocales.get(supportedLocale);
    }

    private Locale findSupportedLocale(Locale locale){
        if (locale == null) {
            return null;
        }
        // Matches the full code first, then language_country when a variant is present, then the
        // bare language; e.g. ru_RU_X with only ru_RU registered misses the first key and hits the
        // second.
        Locale result = localeAliases.get(locale.toString());
        if (result != null){
           return result;
        }
        if (!TextUtil.isBlank(locale.getVariant())) {
            result = localeAliases.get(locale.getLanguage() + '_' + locale.getCountry());
            if (result != null){
                return result;
            }
        }
        return localeAliases.get(locale.getLanguage());
    }


}
