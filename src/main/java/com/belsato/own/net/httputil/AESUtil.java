package com.belsato.own.net.httputil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The data encoding the app and its servers share: AES/ECB/PKCS5Padding, the cipher text in
 * Base64. The key is the setting {@link #KEY_SETTING} (a system property, 16, 24 or 32 bytes),
 * else {@link #DEFAULT_KEY}.
 */
public final class AESUtil {

    public static final String KEY_SETTING = "hapseemate.aes.key";
    public static final String DEFAULT_KEY = "hapseemate.key16";
    private static final String MODE = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key() {
        String k = System.getProperty(KEY_SETTING, DEFAULT_KEY);
        return new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(Cipher.DECRYPT_MODE, key());
        byte[] out = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    /** Fields sent to and read from the web servers (ids, passwords, dids); "" when it fails. */
    public static String encryptDataweb(String plain) {
        try {
            return encrypt(plain);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptDataweb(String text) {
        try {
            return decrypt(text);
        } catch (Exception e) {
            return "";
        }
    }

    /** QR code contents (device share); "" when it fails. */
    public static String encryptData(String plain) {
        return encryptDataweb(plain);
    }

    public static String decryptData(String text) {
        return decryptDataweb(text);
    }

    /** A server root from the root lookup; a text that does not decrypt throws. */
    public static String decryptDataUrl(String text) {
        try {
            return decrypt(text);
        } catch (Exception e) {
            throw new IllegalArgumentException("not an encrypted url", e);
        }
    }
}
