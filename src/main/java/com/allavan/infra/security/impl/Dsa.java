package com.allavan.infra.security.impl;

import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * Verifies SHA1withDSA signatures (Base64) against the EOSPublicKey.
 */
public class Dsa
{
    /**
     * @return false on a bad signature, on any error, and while no public key is present
     */
    public boolean verifySign(String original, String signature)
    {
        try
        {
            PublicKey key = EOSPublicKey.getKey();
            if (key == null)
            {
                return false;
            }
            Signature sig = Signature.getInstance("SHA1withDSA");
            sig.initVerify(key);
            sig.update(original.getBytes("UTF-8"));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e)
        {
            return false;
        }
    }
}
