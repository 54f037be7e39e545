/*
 * Signs the text "licence" with a DSA key pair generated inside the test and checks that
 * VerifyTool rejects the signature. The pair is never handed to the tool, so a signature from a
 * key the tool was not given must not verify.
 */
package com.allavan.infra.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

public class VerifyToolTest
{
    @Test
    public void signatureOfOwnKeyIsRefused() throws Exception
    {
        VerifyTool tool = new VerifyTool();
        assertTrue(tool.setAlgorithm("DSA"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withDSA");
        sig.initSign(pair.getPrivate());
        sig.update("licence".getBytes("UTF-8"));
        // The signature is passed as Base64 text, the form verify takes alongside the plain text.
        String signature = Base64.getEncoder().encodeToString(sig.sign());
        assertFalse(tool.verify("licence", signature));
    }
}
