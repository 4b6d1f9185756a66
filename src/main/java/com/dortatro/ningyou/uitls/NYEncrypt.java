package com.dortatro.ningyou.uitls;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the cloud save format: AES with a fixed key, then Base64 without line breaks, so the
 * text holds no CR, LF or ": ".
 */
public class NYEncrypt {
    private static final SecretKeySpec KEY = new SecretKeySpec("NYCloudSaveKey01".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws Exception {
        if (text == null) return "";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        if (text == null || text.isEmpty()) return "";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
