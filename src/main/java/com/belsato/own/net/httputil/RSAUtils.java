package com.belsato.own.net.httputil;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Signs a request for the user server: the text is encrypted with the server's RSA public key
 * (RSA/ECB/PKCS1Padding, 117-byte blocks for a 1024-bit key) and sent in Base64. The key is the
 * setting {@link #KEY_SETTING} (a system property, X.509 in Base64), else {@link #PUBLIC_KEY}.
 */
public final class RSAUtils {

    public static final String KEY_SETTING = "hapseemate.rsa.key";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrTDh+BIfos0TmZcFydwfiTdUufFeoVL3Eew3yHOWNCS55rFCCUZiCoNUQG+TZ8z/IuF6PzUhNQNtod1X3RJpfBj3nE8E3POM8tNu49laqCkP8IpaAs4jcvnquBpM+vaPetB2YwgfZ6ajjSVdyrb5EO0w804Yd+1YZmgD0q8e7EQIDAQAB";

    /** The encrypted text, or "" when it cannot be encrypted. */
    public static String Encrypt(String text) {
        try {
            byte[] der = Base64.decode(System.getProperty(KEY_SETTING, PUBLIC_KEY), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 117) {
                out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
