/*
 * Checks the shipped Messages resource along two paths: a getter that fills a parameter, and a
 * lookup by class and key through L10n that returns a format pattern.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;

import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class MessagesTest {

    @Test
    public void shippedMessagesServeRegisteredLookupsAndTheClassBundle() {
        Environment.initTest();
        if (!Environment.isPublished(LocaleManager.class)) {
            Environment.publish(new LocaleManager());
        }
        LocaleManager.get().getL10nResourceManager().registerResource(Messages.class.getResource("Messages.properties"));
        Assert.assertEquals("Пароль должен содержать не менее 8 символов", Messages.getGeneral_Password_rule("8"));
        // Even for Locale.ENGLISH the expected text is the Russian one, and String.format fills
        // its placeholder with the given letter.
        Assert.assertEquals("Т (удалён)", String.format(L10n.get(Messages.class, Locale.ENGLISH, Messages.AdvancedCachedEntityStorage_deleted2), "Т"));
    }
}
