/*
 * Bundles a cipher text with its IV and MAC, and a key with its salt, into holders that keep the
 * given arrays by reference. decryptString takes both but always throws GeneralSecurityException
 * without reading them, so no plaintext is ever returned.
 */
package com.pelrovio.music.downloader;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Holds only what MainActivity and PlayerFragment call. By the project's rules no working decoder
 * is written for the app's hidden config address: decryptString refuses by design, so both callers
 * take their own catch paths.
 */
public class AesCrypto {

    public static class CipherTextIvMac {
        final byte[] cipherText, iv, mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }
    }

    public static class SecretKeys {
        final byte[] key, salt;

        SecretKeys(byte[] key, byte[] salt) {
            this.key = key;
            this.salt = salt;
        }
    }

    /**
     * Wraps the given arrays unchanged, with no key derivation.
     */
    public static SecretKeys generateKeyfromurmom(byte[] key, byte[] salt) {
        return new SecretKeys(key, salt);
    }

    public static String decryptString(CipherTextIvMac civ, SecretKeys keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        throw new GeneralSecurityException("decryption refused: no decoder is shipped");
    }
}
