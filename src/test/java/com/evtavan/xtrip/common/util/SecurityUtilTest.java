/*
 * Round-trips credentials through AuthUtil tokens, where a token that cannot be decrypted gives
 * null. It also round-trips a mail password through MailSecurityHelper, whose encode leaves an
 * already encoded value unchanged and whose decode restores the non-ASCII text.
 */
package com.evtavan.xtrip.common.util;

import org.junit.Assert;
import org.junit.Test;

public class SecurityUtilTest {

    @Test
    public void authTokenRoundTrip() throws Exception {
        String token = AuthUtil.buildAuthToken("ivanov", "s3cret".toCharArray());
        Assert.assertArrayEquals(new String[] {"ivanov", "s3cret"}, AuthUtil.decryptToken(token));
        Assert.assertNull(AuthUtil.decryptToken("garbage"));
    }

    @Test
    public void mailPasswordRoundTrip() throws Exception {
        String encoded = MailSecurityHelper.encode("пароль-1");
        Assert.assertTrue(MailSecurityHelper.isEncryptedPasswordValid(encoded));
        Assert.assertEquals(encoded, MailSecurityHelper.encode(encoded));
        Assert.assertEquals("пароль-1", MailSecurityHelper.decode(encoded));
    }
}
