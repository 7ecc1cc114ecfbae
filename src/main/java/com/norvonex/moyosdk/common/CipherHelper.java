/*
 * Symmetric AES helper: a static initializer builds one shared key from a fixed string, and
 * Encrypt and Decrypt each create a fresh Cipher with that key, converting between UTF-8 text and
 * ciphertext bytes. Both methods catch checked crypto and encoding exceptions, print the stack
 * trace and return null, so callers must check for null.
 */
package com.norvonex.moyosdk.common;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper
{
    /**
     * Built once when the class loads and shared by every call; its key bytes come from getBytes()
     * with the platform default charset.
     */
    private static SecretKeySpec sKeySpec;

    static
    {
        String signatureString = "fwud)}\nVgNzr\f=5C";
        byte[] key = signatureString.getBytes();

        sKeySpec = new SecretKeySpec(key, "AES");
    }

    public static String Decrypt(byte[] encrypted)
    {
        byte[] original = null;
        String originalString = null;

        try
        {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            original = cipher.doFinal(encrypted);
            originalString = new String(original, "UTF-8");
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return originalString;
    }

    public static byte[] Encrypt(String original)
    {
        byte[] encrypted = null;

        try
        {
            // A null argument throws NullPointerException here, which is not caught.
            byte[] originalBytes = original.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            encrypted = cipher.doFinal(originalBytes);
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return encrypted;
    }
}
