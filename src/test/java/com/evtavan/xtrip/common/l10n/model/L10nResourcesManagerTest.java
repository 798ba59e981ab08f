/*
 * Checks message lookup and parameter filling from a Messages.properties file next to the test,
 * including fallback for an unlisted locale and formatting of a key with no message.
 */
package com.evtavan.xtrip.common.l10n.model;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class L10nResourcesManagerTest {

    @Test
    public void registeredMessagesAreFoundByKeyWithParametersFilled() {
        L10nResourcesManager manager = new L10nResourcesManager();
        manager.registerResource(getClass().getResource("Messages.properties"));
        Assert.assertEquals("Привет, Ann!", manager.getMessage(new Locale("ru", "RU"), "greeting", "Ann"));
        // The (Object) cast passes one null argument instead of a null varargs array, and that
        // null renders as "?".
        Assert.assertEquals("Hello, ?!", manager.getMessage(Locale.GERMAN, "greeting", (Object) null));
        Assert.assertNull(manager.findMessage(Locale.ENGLISH, "missing"));
        Assert.assertEquals("missing 5", manager.getMessage(Locale.ENGLISH, "missing {0}", 5));
    }
}
