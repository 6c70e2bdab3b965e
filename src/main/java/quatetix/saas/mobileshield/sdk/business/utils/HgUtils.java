package quatetix.saas.mobileshield.sdk.business.utils;

import quatetix.saas.mobileshield.sdk.business.define.EncAndDec;

/**
 *前端密码加密工具类
 */
public class HgUtils {
    /**
     *加密密码
     * @param seed 随机数
     * @param pin 密码
     * @return 加密后的字符串
     */
    public static String encryptPin(String seed,String pin){
        String encryptKey =   getKey(seed);
        String answer = BusinessLocalPublicUtils.encrypt(pin,encryptKey);
        return answer;
    }

    private static String getKey(String key){
        // Key is the first 16 characters of the Base64 text of the seed's SM3 hash, so the same
        // seed always gives the same key.
        byte[] hashbyte = EncAndDec.sm3Data(key.getBytes());
        String hashBase64 = Base64Util.encToString(hashbyte);
        // A 32-byte hash encodes to 44 Base64 characters, so taking 16 never runs past the end.
        String subHashBase64 = hashBase64.substring(0, 16);
        return subHashBase64;
    }

    /**
     * 解密密码
     * @param seed 随机数
     * @param pin 密码
     * @return 解密后的密码
     */
    public static String decryptPin(String seed,String pin){
        String encryptKey =    getKey(seed);
        String answer = BusinessLocalPublicUtils.decrypt(pin,encryptKey);
        return answer;
    }
}
