package net.zalvovan;

/**
 * The ciphers whose keys sign-in hands out.
 */
public enum CipherType {
    RC4_40,
    AES_128_CBC
}
