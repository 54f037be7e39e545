package com.allavan.system.utility;

import com.allavan.ext.infra.security.Encdec;

/**
 * Encrypts the configured passwords stored behind the "{3DES}" prefix: DESede with
 * Encdec's built-in default key, Base64 text.
 */
public class CryptoUtil
{
    private static final String ALGORITHM = "DESede";

    public static String encrypt(String plainText)
    {
        return new Encdec().encrypt(ALGORITHM, plainText, null);
    }

    /**
     * @return the plain text, or null when the value does not decrypt
     */
    public static String decrypt(String cipherText)
    {
        return new Encdec().decrypt(ALGORITHM, cipherText, null);
    }
}
