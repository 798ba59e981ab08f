package com.evtavan.xtrip.common.l10n.model;

import static com.evtavan.xtrip.common.util.MiscUtil.orElse;
import static com.evtavan.xtrip.common.util.TextUtil.isBlank;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Manager provides functionality for retrieving of message value from property files by using message key.
 *
 */
public class L10nResourcesManager {

    private final transient Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The resources:
     * <ul>
     * <li>Key - string representation of URL in the classloader space
     * <li>Value - Resources instance.
     * </ul>
     */
    private final Map<String, Resources> resources = new HashMap<>();

    
    /**
     * Creates L10nMessage with key and parameters.
     * <p>
     * The following rules are used to create:<br>
     * <ul>
     * <li>null parameters are replaced by "?"
     * <li>If {@code parameters} is null, the message has no parameters
     * </ul>
     *
     * @param key
     * @param parameters
     * @return L10nMessage instance
     */
    public static L10nMessage createL10nMessage(String key, Object... parameters) {
        // createL10nMessage("k", (Object[]) null) gives a message with no parameters, while
        // createL10nMessage("k", (Object) null) gives one parameter "?".
        L10nMessage l10nMessage = new L10nMessage();
        l10nMessage.setKey(key);
    
        if (isNull(parameters))
            return l10nMessage;
    
        //
        // Replacing null to a string "?"
        //
        for (Object param : parameters)
            l10nMessage.getParameters().add(param != null ? param : "?");
    
        return l10nMessage;
    }
    
    public static String getStr(String key, Locale locale, Object... parameters) {
        // Before LocaleManager is published no lookup is done: the key is returned with its
        // placeholders filled.
        if (!Environment.isPublished(LocaleManager.class))
            return replace(key, parameters);
    
        return LocaleManager.get().getL10nResourceManager().getMessage(locale, key, parameters);
    }
    
    /**
     * Returns a string value of resource with passed key for current locale using specified parameters. This is the shortcut method for getMessage().
     *
     * @param key
     * @param parameters
     * @return the replaced key when LocaleManager is not published
     */
    public static String getStr(String key, Object... parameters) {
        return getStr(key, null, parameters);
    }
    
    /**
     * Replace substring like <i>{index}</i> in <tt>str</tt> with <tt>data</tt>
     * corresponding by index like <tt>data[index]</tt>.
     * Any {@code null}'s in {@code data} are converted to {@code "?"} string.
     * <p>
     * Examples:
     * <pre>
     * replace("{0}-{1}-{2}", "a", null, "c")
     * // -> "a-?-c"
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
     * @see MiscUtil#toString(Object)
     */
    public static String replace(final String str, final Object... data) {
        if (data == null || data.length == 0 || str == null)
            return str;
        
        String result = str;
        for (int i = 0; i < data.length; i++) {
            // Placeholders are replaced in index order over the running result, so text inserted
            // earlier is scanned again by later indexes.
            final String value = MiscUtil.toString(data[i]);
            result = result.replace('{' + String.valueOf(i) + '}', value != null ? value : "?");
        }
        
        return result;
    }
    
    /**
     * Registers the resource file for processing.
     *
     * @param locationUrl - resource URL in the classloader space
     */
    public void registerResource(URL locationUrl) {
        registerResource(locationUrl, null);
    }

    /**
     * Registers the resource file for processing.
     *
     * @param locationUrl - resource URL in the classloader space; ignored if null
     * @param baseFileName - the base name of the resource file (if null, default name will be used)
     */
    public void registerResource(URL locationUrl, String baseFileName) {
        if (isNull(locationUrl)) return;

        String urlStr = locationUrl.toString();
        // Registration is keyed by the URL string, so a second call with the same URL is ignored
        // even with another base file name.
        if (resources.containsKey(urlStr)) return;

        // A missing file is not recorded, so a later call with the same URL checks again.
        if (!IoUtil.isResourceExists(locationUrl)) {
            if (log.isWarnEnabled()) {
                log.warn("resource file not exist: url=" + urlStr);
            }
            return;
        }

        // "Messages" is the base name when none is given.
        baseFileName = orElse(baseFileName, "Messages");

        // The map is an unsynchronized HashMap; registering while other threads look up messages
        // needs outside synchronization.
        resources.put(urlStr, new Resources(locationUrl, baseFileName));
        if (log.isInfoEnabled()) log.info("registered resources for URL " + urlStr);
    }

    /**
     * Retrieves value for passed L10nMessage locale parameter.
     *
     * @param message - the localization message
     * @param loc - the locale
     * @return message value or null if resource there is no message value for such key
     */
    public String findMessage(L10nMessage message, Locale loc) {
        if (isNull(message)) return null;
        return findMessage(loc, message.getKey(), message.getParameters().toArray());
    }

    /**
     * Retrieves value for passed locale and key.
     *
     * @param loc - the locale
     * @param key - message key, cannot be empty
     * @param parameters - the resource search parameters
     * @return the message value or null if there is no message value for such key
     */
    public String findMessage(Locale loc, String key, Object... parameters) {
        // A blank key returns null without a warning, before any resource is searched.
        if (isBlank(key)) return null;

        String result = null;
        // The first resource with a value wins. HashMap order does not follow registration order,
        // so a key defined in several files may come from any of them.
        for (Resources resource : resources.values()) {
            result = (loc != null) ? resource.findResource(key, loc) : resource.findResource(key);
            // Parameters are filled only into a found value.
            if (result != null) return replace(result, parameters);
        }
        log.warn(String.format("no localization found: key=%s; locale=%s", key, loc));
        return null;
    }

    /**
     * Retrieves value for passed key.
     *
     * @param key - message key, cannot be empty
     * @param parameters - the resource search parameters
     * @return the message value or null if there is no message value for such key
     */
    public String findMessage(String key, Object... parameters) {
        return findMessage(null, key, parameters);
    }

    /**
     * Retrieves message value for passed L10nMessage. Locale is empty.
     *
     * @param message - the localization message
     * @return the message value or null if there is no message value for such key
     */
    public String findMessage(L10nMessage message) {
        return findMessage(message, null);
    }

    /**
     * Retrieves value for passed locale and key.
     *
     * @param loc - the locale (can be null)
     * @param key - message key, cannot be empty
     * @param parameters - the resource search parameters
     * @return the message value or passed key if there is no message value for such key
     */
    public String getMessage(Locale loc, String key, Object... parameters) {
        String result = findMessage(loc, key, parameters);
        if (nonNull(result)) {
            return result;
        }
        // When no resource has the key, the key itself is returned with parameters filled:
        // getMessage(null, "a {0}", 5) gives "a 5". Only a null key gives null.
        return key == null ? null : replace(key, parameters);
    }

    /**
     * Retrieves value for passed key.
     *
     * @param key - message key, cannot be empty
     * @param parameters - the resource search parameters
     * @return the message value or passed key if there is no message value for such key
     */
    public String getMessage(String key, Object... parameters) {
        String result = findMessage(null, key, parameters);
        if (nonNull(result)) {
            return result;
        }
        return key == null ? null : replace(key, parameters);
    }

    /**
     * Retrieves value for passed localization message and locale.
     *
     * @param message - the localization message
     * @param loc - the locale (can be null)
     * @return - the message value or null if there is no message value for such localization message
     */
    public String getMessage(L10nMessage message, Locale loc) {
        // A null message gives null, not the key fallback.
        if (isNull(message)) return null;
        return getMessage(loc, message.getKey(), message.getParameters().toArray());
    }

    /**
     * Retrieves value for passed localization message and empty locale.
     *
     * @param message - the localization message
     * @return the message value or null if there is no message value for such key
     */
    public String getMessage(L10nMessage message) {
        return getMessage(message, null);
    }
}
