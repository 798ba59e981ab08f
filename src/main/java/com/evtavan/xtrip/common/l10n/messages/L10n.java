package com.evtavan.xtrip.common.l10n.messages;

import com.evtavan.xtrip.common.l10n.model.L10nResourcesManager;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.l10n.model.ResourceBundleControlExt;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Localization management routines.
 *
 * <p>The resource bundle used for an object is looked up by the canonical name
 * of its top-level class. Bound classes get their static non-final fields
 * filled with the bundle values whose keys equal the field names.
 */
public abstract class L10n {

    /**
     * The logger.
     */
    private static final Logger log = LoggerFactory.getLogger(L10n.class);

    /**
     * The replacement message in case of missing resource.
     */
    private static final String KEY_NOT_FOUND = "key not found ";

    /**
     * The locale used as last resort when a key is missing.
     */
    private static final Locale LOCALE_RU = new Locale("ru", "RU");

    /**
     * Flag whether system should try to use Russian resources if resource
     * cannot be found in user locale.
     *
     */
    private static boolean tryToUseRussian = true;

    /**
     * The list of bound classes.
     */
    private static List<Class<? extends L10n>> bindedClasses = Collections
            .synchronizedList(new ArrayList<Class<? extends L10n>>());


    /**
     * Simple replacement without locale.
     *
     */
    static public String get(String key) {
        // Looks the key up in the registered resources, not in a class bundle, and with no locale;
        // the result is null when no resource has the key.
        L10nResourcesManager l10nrm = LocaleManager.get().getL10nResourceManager();
        return l10nrm.findMessage(key);
    }

    /**
     * Simple replacement without parameters with locale.
     *
     */
    static public String get(String key, Locale locale) {
        L10nResourcesManager l10nrm = LocaleManager.get().getL10nResourceManager();
        return l10nrm.findMessage(locale, key);
    }

    /**
     * Parametrize replacement with locale.
     *
     */
    static public String getWithParams(String key, Locale locale, Object... parameters) {
        L10nResourcesManager l10nrm = LocaleManager.get().getL10nResourceManager();
        return l10nrm.findMessage(locale, key, parameters);
    }

    /**
     * Parametrize replacement without locale.
     *
     */
    static public String getWithParams(String key, Object... parameters) {
        L10nResourcesManager l10nrm = LocaleManager.get().getL10nResourceManager();
        // A null locale makes the manager search without a locale; parameters are filled only when
        // the key is found, otherwise null is returned.
        return l10nrm.findMessage(null, key, parameters);
    }

    /**
     * Replace substring like <i>{index}</i> in <tt>str</tt> with <tt>data</tt>
     * corresponding by index like <tt>data[index]</tt>.
     * Any {@code null}'s in {@code data} are converted to {@code "null"} string.
     * <p>
     * Examples:
     * <pre>
     * replace("{0}-{1}-{2}", "a", null, "c")
     * // -> "a-null-c"
     *
     * replace("xx", null)
     * // -> "xx"
     *
     * replace("x{0}y{1}", "A", "B")
     * // -> "xAyB"
     *
     * replace("{1}-{0}", "a", "b")
     * // -> "b-a"
     *
     * replace("{0}-{0}-{1}", "a", "b")
     * // -> "a-a-b"
     *
     * replace("{0}", 1337)
     * // -> "1337"
     * </pre>
     *
     * @param str   string where substitutions should be made if
     *              found and data exists
     * @param data
     * @return new formatted string which consists substitutions for existing {@code data}
     * @see String#valueOf(Object)
     */
    static public String replace(final String str, final Object... data) {
        // A null or empty data array returns str unchanged, so "{0}" stays literal when nothing is
        // passed.
        if (data == null || data.length == 0 || str == null)
            return str;
        
        String result = str;
        // Indexes are replaced in ascending order over the running result, so text inserted for
        // {0} that itself contains "{1}" is replaced again on the next pass. Placeholders beyond
        // data.length stay as they are: replace("{0}{1}", "a") gives "a{1}".
        for (int i = 0; i < data.length; i++)
            result = result.replace('{' + String.valueOf(i) + '}', String.valueOf(data[i]));
        
        return result;
    }
    
    /**
     * Localize obj, given key and data.
     *
     * @param obj
     * @param key
     * @param data
     * @return the localization result
     */
    public static String get(
            Object obj, String key, Object... data) throws MissingResourceException {
        // Throws MissingResourceException when either the bundle or the key is missing, after the
        // Russian retry if that is enabled.
        return get(obj, LocaleManager.get().getCurrentLocale(), key, data);
    }

    /**
     * Localize obj, given locale, key and data.
     *
     * @param obj
     * @param locale
     * @param key
     * @param data
     * @return the localization result
     */
    public static String get(
            Object obj, Locale locale, String key, Object... data) throws MissingResourceException {
        // Bundle and key lookup both use the top-level class of obj, so nested and anonymous
        // classes read the outer class's bundle.
        ResourceBundle bundle = getBundleFor(obj, locale);
        return getLocalizedStringUnsafe(getNonNestedClass(obj), locale, bundle, key, data);
    }

    /**
     * Find obj localization, given key and data.
     *
     * @param obj
     * @param key
     * @param data
     * @return the localization result
     */
    public static String find(
            Object obj, String key, Object... data) {
        return find(obj, LocaleManager.get().getCurrentLocale(), key, data);
    }

    /**
     * Find obj localization, given locale, key and data.
     *
     * @param obj
     * @param locale
     * @param key
     * @param data
     * @return the localization result
     */
    public static String find(Object obj, Locale locale, String key, Object... data) {
        // Only a missing bundle is turned into a text; a missing key still throws
        // MissingResourceException from the lookup below.
        ResourceBundle bundle;
        try {
            bundle = getBundleFor(obj, locale);
        } catch (MissingResourceException mre) {
            return "bundle not found for " + obj;
        }
        return getLocalizedStringUnsafe(getNonNestedClass(obj), locale, bundle, key, data);
    }

    /**
     * Binds class <code>cls</code>.
     */
    public static void bind(Class<? extends L10n> cls) {
        // Every call appends to the list, so binding the same class twice records it twice.
        bindedClasses.add(cls);
        bindInternal(cls, LocaleManager.get().getCurrentLocale());
    }

    /**
     * Fills the static non-final fields of cls with localized values.
     *
     * @param cls
     * @param locale
     */
    private static void bindInternal(Class<?> cls, Locale locale) {
        log.debug(String.format("binding fields, class=%s, locale=%s", cls.getName(), locale));
        // Throws MissingResourceException when no bundle exists, before any field is touched.
        ResourceBundle bundle = getBundleFor(cls, locale);
        // A bundle of another locale means ResourceBundle fell back to a parent or the default
        // locale; binding goes on with that bundle.
        if (!locale.equals(bundle.getLocale()))
            log.warn(String.format("no resources found for locale %s and class %s, falling back to locale %s",
                    locale, cls.getName(), bundle.getLocale()));
        Set<String> processedKeys = new HashSet<>();
        for (Field field : cls.getDeclaredFields()) {
            //
            // Set only static non final fields
            //
            if (Modifier.isFinal(field.getModifiers()))
                continue;
            if (!Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                field.setAccessible(true);
                // A missing key still assigns the "key not found " text to the field; only
                // reflection failures, such as a field that cannot hold a String, leave the field
                // unchanged.
                field.set(null, getLocalizedString(cls, locale, bundle, field.getName()));
            } catch (Exception e) {
                log.error("failed binding filed " + field, e);
            }
            // The field name is counted even when setting failed, so it is not reported as an
            // unused key below.
            processedKeys.add(field.getName());
        }
        log.debug(String.format("processed %s fields for %s", processedKeys.size(), cls));
        // getKeys also returns keys inherited from parent bundles, so keys of a fallback bundle
        // can be reported as unused here.
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (!processedKeys.contains(key)) {
                log.warn(String.format("found not used key %s in bundle for class %s", key, cls.getName()));
            }
        }
    }

    /**
     * @param cls
     * @param locale
     * @param bundle
     * @param key
     * @param data
     * @return localized item given bundle and locale
     */
    private static String getLocalizedString(Class<?> cls, Locale locale, ResourceBundle bundle, String key, Object... data) {
        try {
            // Used for binding, where a missing key must not abort the loop over fields.
            return getLocalizedStringUnsafe(cls, locale, bundle, key, data);
        } catch (MissingResourceException e) {
            log.warn(String.format("resource not found, cls=%s, key=%s, locale=ru_RU",
                    cls.getName(), key));
            return KEY_NOT_FOUND + key;
        }
    }

    /**
     * @param cls
     * @param locale
     * @param bundle
     * @param key
     * @param data
     * @return localized item given bundle and locale with substitutions by using
     * arguments <tt>data</tt>
     * @throws MissingResourceException
     *         if requested resource item is absent
     */
    private static String getLocalizedStringUnsafe(Class<?> cls, Locale locale, ResourceBundle bundle, String key, Object... data)
            throws MissingResourceException {
        // Placeholders are filled after the raw value is found, with nulls in data written as
        // "null".
        return replace(getLocalizedStringUnsafe(cls, locale, bundle, key), data);
    }

    /**
     * @return localized item given bundle and for Russian as last resort.
     */
    private static String getLocalizedStringUnsafe(Class<?> cls, Locale locale, ResourceBundle bundle, String key) throws MissingResourceException {
        // With the flag off, a missing key throws straight from getString. With it on, the key is
        // looked up in the ru_RU bundle, which throws in turn if that bundle or key is absent.
        if (tryToUseRussian && !bundle.containsKey(key)) {
            log.warn(String.format("resource not found, cls=%s, key=%s, locale=%s", cls.getName(), key, locale));
            ResourceBundle russianBundle = getBundleFor(cls, LOCALE_RU);
            return russianBundle.getString(key);
        } else {
            return bundle.getString(key);
        }
    }

    /**
     * Return the Resource Bundle for obj and locale.
     *
     * @param obj
     * @param locale
     */
    private static ResourceBundle getBundleFor(Object obj, Locale locale) throws MissingResourceException {
        // Locale is irrelevant to base name of bundle.
        //
        Class<?> cls = getNonNestedClass(obj);
        try {
            // The class's own loader is used so the bundle is found beside the class; the base
            // name is the binary name of the top-level class.
            return ResourceBundle.getBundle(cls.getName(), locale, cls.getClassLoader(), new ResourceBundleControlExt("UTF8"));
        } catch (MissingResourceException mre) {
            log.warn(String.format("resource bundle not found, bundle=%s, class=%s, locale=%s", cls.getName(), cls.getName(), locale));
            throw mre;
        }
    }

    private static Class<?> getNonNestedClass(Object obj) {
        // A Class argument is used as is; any other object stands for its runtime class. A null
        // obj throws NullPointerException.
        return getNonNestedClass(obj instanceof Class ? (Class<?>) obj : obj.getClass());
    }

    /**
     * Finds the enclosing (top) class with access to the resource bundle.
     *
     * @param cls
     * @return the non-anonymous and non-local enclosing class
     */
    private static Class<?> getNonNestedClass(Class<?> cls) {
        Class<?> result;
        // Recursion climbs one level at a time until a class with no enclosing or declaring class
        // remains, logging one warning per level.
        result = cls.getEnclosingClass();
        if (result != null) {
            log.warn("anonymous or local class passed to localization routine " + cls.getName());
            return getNonNestedClass(result);
        }
        result = cls.getDeclaringClass();
        if (result != null) {
            log.warn("nested or anonymous class passed to localization routine " + cls.getName());
            return getNonNestedClass(result);
        }
        return cls;
    }

    /**
     * @return static variable
     */
    public static String getKeyNotFound() {
        return KEY_NOT_FOUND;
    }

    /**
     * Changes the behavior of resource binding.
     */
    public static void setTryToUseRussian(boolean tryToUseRussian) {
        // Static and global: it affects every later lookup in every thread.
        L10n.tryToUseRussian = tryToUseRussian;
    }

}
