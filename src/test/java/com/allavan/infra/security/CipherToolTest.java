/*
 * For each algorithm name CipherTool accepts, encrypts and decrypts a string and a file with a
 * fresh tool, checking the ciphertext differs and the plaintext comes back exactly. A name outside
 * that set must be refused by setAlgorithm.
 */
package com.allavan.infra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CipherToolTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachAlgorithmRoundTripsTextAndFile() throws Exception
    {
        // Accented and CJK characters check that the string path keeps non-ASCII text intact.
        String text = "password \u00e9\u4e2d 0123456789";
        // longer than one RSA block
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 50; i++)
        {
            content.append("line ").append(i).append('\n');
        }
        File src = tmp.newFile("plain.txt");
        Files.write(src.toPath(), content.toString().getBytes("US-ASCII"));
        String[] algorithms = { "DES", "ARCFOUR/RC4", "Blowfish", "DESede", "ECIES", "RSA" };
        for (String algorithm : algorithms)
        {
            // A new tool per algorithm so no key or setting from the previous loop pass carries
            // over.
            CipherTool tool = new CipherTool();
            assertTrue(algorithm, tool.setAlgorithm(algorithm));
            String encrypted = tool.encrypt(text);
            assertNotEquals(algorithm, text, encrypted);
            assertEquals(algorithm, text, tool.decrypt(encrypted));
            // The slash in "ARCFOUR/RC4" is replaced so the name is a plain file name, not a
            // subdirectory.
            File dest = new File(tmp.getRoot(), algorithm.replace('/', '_') + ".enc");
            assertTrue(algorithm, tool.encryptFile(src.getPath(), dest.getPath()));
            assertEquals(algorithm, content.toString(), tool.decryptFile(dest.getPath()));
        }
    }

    @Test
    public void setAlgorithmRefusesUnknownName()
    {
        // "AES" is not one of the accepted names, so setAlgorithm returns false instead of
        // throwing.
        assertFalse(new CipherTool().setAlgorithm("AES"));
    }
}
