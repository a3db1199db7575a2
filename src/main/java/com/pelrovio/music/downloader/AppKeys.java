/*
 * Package-private constants that AesCrypto's callers read; as static final fields, each array
 * reference is fixed for the process.
 */
package com.pelrovio.music.downloader;

/**
 * The key and the hidden config address that AesCrypto would decode. By the project's rules
 * neither is given in plain text: both are empty, and AesCrypto refuses to decode.
 */
public class AppKeys {
    static final byte[] ckey = new byte[0];
    static final byte[] s12 = new byte[0];
}
