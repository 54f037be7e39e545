/*
 * Computes a message digest of a text's UTF-8 bytes and renders it as lower-case hex; verifyDigest
 * recomputes that hex and compares it with an expected value, so both methods must be given the
 * same algorithm name.
 */
package com.allavan.infra.security.impl;

import java.security.MessageDigest;

/**
 * Message digest over the UTF-8 bytes of a text, as lower-case hex.
 */
public class Digest
{
    /**
     * Any failure, such as an unknown algorithm name or a null text, is caught and turns into a
     * null result instead of an exception.
     */
    public String generateDigest(String info, String algorithm)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++)
            {
                // A byte is signed, so the shift carries the sign; masking keeps only the high
                // nibble, e.g. 0xA5 gives 'a' here and '5' on the next line.
                sb.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
                sb.append(Character.forDigit(digest[i] & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e)
        {
            return null;
        }
    }

    public boolean verifyDigest(String original, String expectedDigest, String algorithm)
    {
        String digest = generateDigest(original, algorithm);
        if (digest == null || expectedDigest == null)
        {
            return false;
        }
        // The expected value is lower-cased first, so upper-case hex such as "A5" still matches
        // the generated "a5".
        return MessageDigest.isEqual(digest.getBytes(), expectedDigest.toLowerCase().getBytes());
    }
}
