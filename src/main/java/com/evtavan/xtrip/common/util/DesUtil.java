/*
 * Turns short strings into cipher text and back with two separate pairs of methods. encrypt and
 * decrypt derive a PBEWithMD5AndDES key from the caller's password using a fixed salt and
 * iteration count, and exchange Base64 text. encode and decode use DES in ECB mode with the
 * class's built-in key and exchange hex through BinHex. Each call builds its own Cipher, so calls
 * share no cipher state, and a value can be read back only by the matching method of the same
 * pair.
 */
package com.evtavan.xtrip.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * DES encryption of short texts: with a caller's key (password based) and with the class's own key (upper-case hex).
 */
public final class DesUtil {

	private static final String PBE_ALGORITHM = "PBEWithMD5AndDES";

	/**
	 * decrypt works only with the same salt and iteration count that encrypt used, so changing
	 * either makes existing values unreadable.
	 */
	private static final byte[] SALT = {(byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07, (byte) 0xE4, (byte) 0x2B, (byte) 0x68, (byte) 0xD0};

	private static final int ITERATIONS = 19;

	private static final byte[] KEY = "xTr1pK3y".getBytes(StandardCharsets.US_ASCII);

	private DesUtil() {
	}

	public static String encrypt(char[] key, String text) throws GeneralSecurityException {
		return Base64.encode(pbeCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(char[] key, String text) throws GeneralSecurityException, IOException {
		return new String(pbeCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
	}

	/**
	 * @return upper-case hex of the DES cipher text (a multiple of 16 characters)
	 */
	public static String encode(String text) throws GeneralSecurityException, IOException {
		// PKCS5 padding always adds 1 to 8 bytes to reach a multiple of 8: "hello" (5 bytes)
		// becomes 8 bytes, which is 16 hex characters, and an 8-byte text becomes 16 bytes, which
		// is 32 characters.
		return BinHex.encode(desCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String hex) throws GeneralSecurityException, IOException {
		return new String(desCipher(Cipher.DECRYPT_MODE).doFinal(BinHex.decode(hex)), StandardCharsets.UTF_8);
	}

	private static Cipher pbeCipher(int mode, char[] key) throws GeneralSecurityException {
		SecretKey secretKey = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(new PBEKeySpec(key));
		Cipher cipher = Cipher.getInstance(PBE_ALGORITHM);
		cipher.init(mode, secretKey, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}

	private static Cipher desCipher(int mode) throws GeneralSecurityException {
		// DESKeySpec needs at least eight key bytes and uses the first eight; changing KEY makes
		// every earlier encode result unreadable by decode.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}
}
