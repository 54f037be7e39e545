package com.allavan.ext.infra.security;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypts and decrypts texts (Base64 result) and files with DES, DESede, Blowfish,
 * ARCFOUR/RC4, RSA and ECIES. A null key means the algorithm's built-in default key:
 * fixed bytes for the symmetric algorithms, a key pair generated from a fixed seed for
 * RSA and ECIES (public key to encrypt, private key to decrypt).
 */
public class Encdec
{
    /** Fixed bytes of the default symmetric keys (24 bytes); each algorithm takes the length it needs. */
    private static final byte[] DEFAULT_KEY = "Encdec.default.key.bytes".getBytes();

    private static final Map<String, KeyPair> defaultPairs = new HashMap<String, KeyPair>();

    /**
     * @return the Base64 cipher text, or null on failure
     */
    public String encrypt(String algorithm, String plainText, Key key)
    {
        try
        {
            return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, algorithm, plainText.getBytes("UTF-8"), key));
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @return the plain text, or null on failure
     */
    public String decrypt(String algorithm, String cipherText, Key key)
    {
        try
        {
            return new String(crypt(Cipher.DECRYPT_MODE, algorithm, Base64.getDecoder().decode(cipherText), key), "UTF-8");
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Writes the raw cipher bytes of srcFile to destFile.
     */
    public boolean encryptFile(String algorithm, String srcFile, String destFile, Key key)
    {
        try
        {
            Files.write(Paths.get(destFile), crypt(Cipher.ENCRYPT_MODE, algorithm, Files.readAllBytes(Paths.get(srcFile)), key));
            return true;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * @return the plain bytes of a file written by encryptFile, or null on failure
     */
    public byte[] decryptFile(String algorithm, String srcFile, Key key)
    {
        try
        {
            return crypt(Cipher.DECRYPT_MODE, algorithm, Files.readAllBytes(Paths.get(srcFile)), key);
        } catch (Exception e)
        {
            return null;
        }
    }

    private byte[] crypt(int mode, String algorithm, byte[] data, Key key) throws Exception
    {
        if ("ARCFOUR/RC4".equals(algorithm))
        {
            algorithm = "ARCFOUR";
        }
        boolean rsa = "RSA".equals(algorithm);
        boolean ecies = "ECIES".equals(algorithm);
        if (ecies && Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
        {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (key == null && (rsa || ecies))
        {
            KeyPair pair = defaultPair(algorithm);
            key = mode == Cipher.ENCRYPT_MODE ? pair.getPublic() : pair.getPrivate();
        } else if (key == null)
        {
            int length = "DES".equals(algorithm) ? DESKeySpec.DES_KEY_LEN : "DESede".equals(algorithm) ? DESedeKeySpec.DES_EDE_KEY_LEN : 16;
            key = new SecretKeySpec(DEFAULT_KEY, 0, length, algorithm);
        }
        String transformation = rsa ? "RSA/ECB/PKCS1Padding"
                : ecies || "ARCFOUR".equals(algorithm) ? algorithm : algorithm + "/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        if (!rsa)
        {
            return cipher.doFinal(data);
        }
        // RSA takes one block at a time
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block)
        {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    private static synchronized KeyPair defaultPair(String algorithm) throws Exception
    {
        KeyPair pair = defaultPairs.get(algorithm);
        if (pair == null)
        {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(DEFAULT_KEY);
            KeyPairGenerator generator;
            if ("RSA".equals(algorithm))
            {
                generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024, random);
            } else
            {
                generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
                generator.initialize(new ECGenParameterSpec("secp256r1"), random);
            }
            pair = generator.generateKeyPair();
            defaultPairs.put(algorithm, pair);
        }
        return pair;
    }
}
