/*
 * Carries the key, the direction and the padding flag from SM4's key setup into its crypt calls; a
 * new context starts in encrypt mode with padding on.
 */
package com.quatetix.engine.sm;

/**
 * SM4运算上下文：由SM4.sm4_setkey_enc/sm4_setkey_dec设置密钥和方向
 */
public class SM4_Context {
    /**
     * 1：加密，0：解密
     */
    public int mode;

    /**
     * 是否使用PKCS#7填充；不填充时数据长度须为16的整数倍
     */
    public boolean isPadding;

    /**
     * 128位密钥
     */
    public byte[] key;

    public SM4_Context() {
        this.mode = 1;
        this.isPadding = true;
    }
}
