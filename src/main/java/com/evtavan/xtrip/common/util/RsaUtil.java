/*
 * Encrypts and decrypts byte arrays with RSA using OAEP padding with SHA-256, taking keys as
 * encoded byte arrays. The nested key pair type generates keys in the matching encodings, X.509
 * for the public key and PKCS#8 for the private key, so its getters can be passed straight to
 * encrypt and decrypt.
 */
package com.evtavan.xtrip.common.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RsaUtil {
    public static int SIZE_2048 = 2048;
    public static int SIZE_1024 = 1024;
    public static byte[] encrypt(byte[] data, byte[] publicKey, int keySize) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // doFinal handles a single RSA block, so the data must fit in the modulus minus the OAEP
        // overhead: a 2048-bit key allows at most 256 - 2*32 - 2 = 190 bytes, and longer input
        // makes doFinal throw.
        Cipher cf = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
        cf.init(Cipher.ENCRYPT_MODE, pubKey);
        return cf.doFinal(data);
    }
    public static byte[] decrypt(byte[] data, byte[] privateKey, int keySize) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cf = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        // The input must be a whole ciphertext block from encrypt under the matching public key;
        // with a wrong key or altered bytes the padding check fails and doFinal throws.
        PrivateKey priKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        cf.init(Cipher.DECRYPT_MODE, priKey);
        return cf.doFinal(data);
    }
    public static class RsaKeyPair{
        private final byte[] privateKey;
        private final byte[] publicKey;
        private final int keySize;
        @SuppressWarnings("javadoc")
        public RsaKeyPair(int keySize) throws Exception {
            KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
            this.keySize = keySize;
            // keySize is the modulus length in bits, such as SIZE_2048.
            kg.initialize(keySize);
            KeyPair pair = kg.generateKeyPair();
            PrivateKey priKey = pair.getPrivate();
            byte[] key = priKey.getEncoded();
            privateKey = Arrays.copyOf(key, key.length);
            PublicKey pubKey = pair.getPublic();
            key = pubKey.getEncoded();
            publicKey = Arrays.copyOf(key, key.length);
        }
        @SuppressWarnings("javadoc")
        public byte[] getPrivateKey(){
            return privateKey;
        }
        @SuppressWarnings("javadoc")
        public byte[] getPublicKey(){
            return publicKey;
        }
        @SuppressWarnings("javadoc")
        public int getKeySize(){
            return keySize;
        }
    }
}
