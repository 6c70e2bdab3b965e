package quatetix.saas.mobileshield.sdk.business.utils;

import android.util.Base64;

/**
 * Base64编解码方法类
 *
 */
public class Base64Util {

    /**
     * 要编码的原始bytes数据转换为base64编码字符串
     * @param data
     * @return String
     */
    public static String encToString(byte[] data){
        // DEFAULT breaks lines at 76 characters and ends with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 要解码的base64字符串转化为原始bytes数据
     * @param str
     * @return byte[]
     */
    public static byte[] dec(String str){
        // Invalid Base64 throws IllegalArgumentException.
        return Base64.decode(str,Base64.DEFAULT);
    }
}
