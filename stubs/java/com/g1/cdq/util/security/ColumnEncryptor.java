/*
 * Stand-in for the platform's column encryptor: AES with a key made once per JVM, so what is
 * encrypted here can be decrypted only by this process.
 */
package com.g1.cdq.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ColumnEncryptor {

    private static final ColumnEncryptor INSTANCE = new ColumnEncryptor();

    private final SecretKey key;

    private ColumnEncryptor() {
        try {
            key = KeyGenerator.getInstance("AES").generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ColumnEncryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String value) {
        return Base64.getEncoder().encodeToString(apply(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Throws IllegalArgumentException for a value that this encryptor did not produce.
     */
    public String decrypt(String value) {
        return new String(apply(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    private byte[] apply(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
