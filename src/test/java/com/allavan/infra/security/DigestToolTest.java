/*
 * Checks that DigestTool hashes to lowercase hex MD5 by default and that isEqual compares an
 * input's digest with a given hex string. It also checks that setAlgorithm can switch a tool built
 * for SHA-1 over to MD5.
 */
package com.allavan.infra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DigestToolTest
{
    /**
     * Well-known MD5 digest of "hello" in lowercase hex.
     */
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    @Test
    public void md5DigestMatchesKnownValue()
    {
        DigestTool tool = new DigestTool();
        assertEquals(HELLO_MD5, tool.digest("hello"));
        assertTrue(tool.isEqual("hello", HELLO_MD5));
        // A single changed letter gives a different digest, so the comparison must fail.
        assertFalse(tool.isEqual("hellO", HELLO_MD5));
    }

    @Test
    public void setAlgorithmMd5IsUsed()
    {
        DigestTool tool = new DigestTool("SHA-1");
        assertTrue(tool.setAlgorithm("MD5"));
        assertEquals(HELLO_MD5, tool.digest("hello"));
    }
}
