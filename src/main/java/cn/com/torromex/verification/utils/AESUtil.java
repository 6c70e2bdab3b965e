/*
 * Encrypts a string with AES in ECB mode with PKCS7 padding and returns the ciphertext as
 * single-line Base64 text.
 */
package cn.com.torromex.verification.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String ALGORITHMSTR = "AES/ECB/PKCS7Padding";
    private static final String ALGORITHM = "AES";

    public static String encode(String str, String key) {
        // Null or empty input comes back unchanged, and so does any input when the key is null or
        // empty.
        if (TextUtils.isEmpty(str))
            return str;
        try {
            if (key == null || key.isEmpty())
                return str;
            String encodeToString = Base64.encodeToString(encrypt(key, str), Base64.DEFAULT);
            // Base64.DEFAULT wraps long output with newlines; they are removed so the result stays
            // on one line.
            return encodeToString.contains("\n") ? encodeToString.replace("\n", "") : encodeToString;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a key whose byte length AES does not accept, is printed and
            // yields an empty string instead of throwing.
            return "";
        }
    }

    // encrypt bytes data
    private static byte[] encrypt(String password, String str) throws Exception {
        // get key
        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), ALGORITHM);
        // get cipher
        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(str.getBytes("utf-8"));
    }
}
