/*
 * Computes an HMAC-SHA1 of a string under a string key and returns it as lowercase hex. Any
 * failure is rethrown as a RuntimeException.
 */
package cn.com.torromex.mobileshielduikit.util;

import java.nio.charset.StandardCharsets;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC工具
 * 
 *
 */
public class HexUtil {

    /**
     * 使用HmacSHA1算法将加密原串加密成16进制的散列值
     * 
     * @param value
     *            加密原串
     * @param key
     *            密钥
     * @return HmacSHA1 散列值
     */
    public static String calc(String value, String key) {
        try {
            // The key uses the default charset, while the value below is encoded as UTF-8.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            return toHexString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Throwable e) {
            throw new RuntimeException("hmac签名失败.", e);
        }
    }

    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Each byte becomes two lowercase digits, so 0x0a gives "0a" and -1 gives "ff".
            // SHA-1's 20 bytes give 40 characters.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }
}
