/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods build the key and IV the same way from the first 16
 * characters of their second argument, so text encrypted with one string decrypts only with a
 * string sharing those 16 characters.
 */
package com.elvirel.Util.Common;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

@SuppressLint("NewApi")
public class AesCipher {

    @SuppressLint("TrulyRandom")
    public static String encrypt(String plainText, String URLHostName) {
        // Empty input returns an empty string before any key is built; null input throws here,
        // outside the try.
        if (plainText.isEmpty()) {
            return "";
        }
        try {
            // key is the first 16 characters, IV is the same characters reversed
            StringBuilder SecretKey = new StringBuilder(URLHostName.substring(0, 16));
            // getBytes uses the platform default charset, so 16 ASCII characters give a 16-byte
            // AES-128 key; a string shorter than 16 makes substring throw, and the catch turns
            // that into a null result.
            byte[] byte_key = SecretKey.toString().getBytes();
            // reverse() changes the builder in place, so it must run after the key bytes are
            // taken; "abcdefghijklmnop" gives the IV "ponmlkjihgfedcba".
            byte[] byte_iv = SecretKey.reverse().toString().getBytes();
            byte[] byte_plainText = plainText.getBytes();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(byte_key, "AES");
            IvParameterSpec iv = new IvParameterSpec(byte_iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            byte[] encryptedText = cipher.doFinal(byte_plainText);
            return new String(Base64.encodeBase64(encryptedText));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String encryptedText, String URLHostName) {
        if (encryptedText.isEmpty()) {
            return "";
        }
        try {
            StringBuilder SecretKey = new StringBuilder(URLHostName.substring(0, 16));
            byte[] byte_key = SecretKey.toString().getBytes();
            byte[] byte_iv = SecretKey.reverse().toString().getBytes();
            byte[] byte_encryptedText = Base64.decodeBase64(encryptedText.getBytes());

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(byte_key, "AES");
            IvParameterSpec iv = new IvParameterSpec(byte_iv);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            // Ciphertext whose length is not a multiple of 16 bytes, or whose padding does not
            // check out, makes doFinal throw, and null is returned.
            byte[] decryptedText = cipher.doFinal(byte_encryptedText);
            return new String(decryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
