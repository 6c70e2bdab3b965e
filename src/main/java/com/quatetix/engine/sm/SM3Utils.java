/*
 * Computes an HMAC with SM3 as the hash through BouncyCastle's HMac. The output length comes from
 * the digest, which is 32 bytes for SM3.
 */
package com.quatetix.engine.sm;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM3相关工具
 */
public class SM3Utils {

    /**
     * 以SM3为杂凑函数的HMAC（RFC 2104）
     *
     * @param key  密钥
     * @param data 消息数据
     * @return 32字节HMAC值
     */
    public static byte[] hmac_sm3(byte[] key, byte[] data) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }
}
