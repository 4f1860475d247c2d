package com.belsato.own.net.httputil;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a request's signed parameters for the account server with its RSA public key
 * (PKCS#1, in 117-byte blocks for the 1024-bit key), as Base64.
 */
public class RSAUtils {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqKSh+thk2j3ss5jTiMSdKG82aK8Wl00X3hnoKy7ZEh5+WYUMLeDLS38hYMhlql55Zab658rnVeGxVuNMT5aZv4tTvfu3/SNv20FgI/OnZmaXRJCX5v+122bvx1Hlklu/RpocD5ufR05WP2xmaFkpQT6PlJHZnB54TSc7Mz6ecuQIDAQAB";

    public static String Encrypt(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += 117) {
                out.write(cipher.doFinal(bytes, i, Math.min(117, bytes.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
