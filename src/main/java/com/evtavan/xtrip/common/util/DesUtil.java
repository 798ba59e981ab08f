/*
 * Encrypts and decrypts short texts in two separate ways. encrypt and decrypt derive an AES-256
 * key from the caller's password and use GCM. The random salt and IV are stored in front of the
 * cipher text, so decrypt can rebuild the same key and parameters. encode and decode use DES in
 * ECB mode with the fixed KEY and hex text. Every call builds a fresh Cipher, so no cipher object
 * is shared between calls.
 */
package com.evtavan.xtrip.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of short texts: AES with a key derived from a caller's password (a random salt per text), and DES with the
 * class's own key (upper-case hex).
 */
public final class DesUtil {

	private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA256";

	/**
	 * Every encrypt and decrypt call runs key derivation with this iteration count anew, because
	 * the salt differs per text.
	 */
	private static final int SALT_LENGTH = 16, IV_LENGTH = 12, ITERATIONS = 310000;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * These 8 ASCII bytes fill the 8 bytes DESKeySpec reads; desCipher uses them for every encode
	 * and decode.
	 */
	private static final byte[] KEY = "xTr1pK3y".getBytes(StandardCharsets.US_ASCII);

	private DesUtil() {
	}

	/**
	 * @return Base64 of the salt, the IV and the AES-GCM cipher text
	 */
	public static String encrypt(char[] key, String text) throws GeneralSecurityException {
		// One random buffer supplies both parts: bytes 0-15 are the salt and bytes 16-27 are the
		// IV, the split pbeCipher reads back.
		byte[] saltAndIv = new byte[SALT_LENGTH + IV_LENGTH];
		RANDOM.nextBytes(saltAndIv);
		byte[] encrypted = pbeCipher(Cipher.ENCRYPT_MODE, key, saltAndIv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Layout is salt, IV, then cipher text with its 16-byte GCM tag, e.g. "abc" gives 16 + 12
		// + 3 + 16 = 47 bytes before Base64.
		byte[] result = Arrays.copyOf(saltAndIv, saltAndIv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, saltAndIv.length, encrypted.length);
		return Base64.encode(result);
	}

	public static String decrypt(char[] key, String text) throws GeneralSecurityException, IOException {
		byte[] data = Base64.decode(text);
		int offset = SALT_LENGTH + IV_LENGTH;
		// pbeCipher reads the salt and IV from the front of the decoded data. A wrong password or
		// altered data fails the GCM tag check in doFinal with a GeneralSecurityException, not
		// with wrong text.
		return new String(pbeCipher(Cipher.DECRYPT_MODE, key, data).doFinal(data, offset, data.length - offset), StandardCharsets.UTF_8);
	}

	/**
	 * @return upper-case hex of the DES cipher text (a multiple of 16 characters)
	 */
	public static String encode(String text) throws GeneralSecurityException, IOException {
		// PKCS5 padding always adds 1-8 bytes, e.g. 5 bytes become 8 (16 hex characters) and 8
		// bytes become 16 (32 hex characters); ECB has no IV, so equal texts give equal hex.
		return BinHex.encode(desCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String hex) throws GeneralSecurityException, IOException {
		return new String(desCipher(Cipher.DECRYPT_MODE).doFinal(BinHex.decode(hex)), StandardCharsets.UTF_8);
	}

	private static Cipher pbeCipher(int mode, char[] key, byte[] saltAndIv) throws GeneralSecurityException {
		// The salt is the first 16 bytes and the derived key is 256 bits, so the same password and
		// salt always rebuild the same AES key.
		PBEKeySpec keySpec = new PBEKeySpec(key, Arrays.copyOf(saltAndIv, SALT_LENGTH), ITERATIONS, 256);
		SecretKey secretKey = new SecretKeySpec(SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(keySpec).getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The tag length is 128 bits and the IV is read in place from offset SALT_LENGTH, so
		// encrypt and decrypt share the same layout.
		cipher.init(mode, secretKey, new GCMParameterSpec(128, saltAndIv, SALT_LENGTH, IV_LENGTH));
		return cipher;
	}

	private static Cipher desCipher(int mode) throws GeneralSecurityException {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}
}
