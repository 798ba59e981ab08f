/*
 * Checks round trips through AuthUtil tokens, MailSecurityHelper passwords and RsaUtil encryption,
 * each test on its own.
 */
package com.evtavan.xtrip.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class SecurityUtilTest {

    /**
     * System property read by AuthUtil for its key.
     */
    private static final String KEY = "com.evtavan.xtrip.common.util.AuthUtil.key";

    @Test
    public void authTokenRoundTrip() throws Exception {
        // With the property cleared, building a token must throw IllegalStateException whose
        // message names the property.
        System.clearProperty(KEY);
        try {
            AuthUtil.buildAuthToken("ivanov", "s3cret".toCharArray());
            Assert.fail("a token was built without a key");
        } catch (IllegalStateException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains(KEY));
        }
        // The property stays set after this test ends.
        System.setProperty(KEY, "test-key");
        String token = AuthUtil.buildAuthToken("ivanov", "s3cret".toCharArray());
        Assert.assertArrayEquals(new String[] {"ivanov", "s3cret"}, AuthUtil.decryptToken(token));
        // Text that is not a token yields null rather than an exception.
        Assert.assertNull(AuthUtil.decryptToken("garbage"));
        // Two tokens for the same user and password must differ.
        Assert.assertNotEquals(token, AuthUtil.buildAuthToken("ivanov", "s3cret".toCharArray()));
    }

    @Test
    public void mailPasswordRoundTrip() throws Exception {
        String encoded = MailSecurityHelper.encode("пароль-1");
        Assert.assertTrue(MailSecurityHelper.isEncryptedPasswordValid(encoded));
        // Encoding an already encoded value must return it unchanged.
        Assert.assertEquals(encoded, MailSecurityHelper.encode(encoded));
        Assert.assertEquals("пароль-1", MailSecurityHelper.decode(encoded));
    }

    @Test
    public void rsaRoundTripGivesBackTheData() throws Exception {
        RsaUtil.RsaKeyPair pair = new RsaUtil.RsaKeyPair(RsaUtil.SIZE_2048);
        byte[] data = "hello".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = RsaUtil.encrypt(data, pair.getPublicKey(), pair.getKeySize());
        Assert.assertArrayEquals(data, RsaUtil.decrypt(encrypted, pair.getPrivateKey(), pair.getKeySize()));
        // Encrypting the same data twice with the same public key must give different bytes.
        Assert.assertFalse(Arrays.equals(encrypted, RsaUtil.encrypt(data, pair.getPublicKey(), pair.getKeySize())));
    }
}
