package com.allavan.infra.security.impl;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stands for the maker's DSA public key, which this repository does not hold.
 * No key pair is made and no other key takes its place: while no key is present,
 * Dsa.verifySign refuses every signature.
 */
public class EOSPublicKey
{
    /** X.509-encoded DSA public key; not present in this repository. */
    private static final byte[] ENCODED = null;

    /**
     * @return the public key, or null while none is present
     */
    static PublicKey getKey() throws Exception
    {
        if (ENCODED == null)
        {
            return null;
        }
        return KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(ENCODED));
    }
}
