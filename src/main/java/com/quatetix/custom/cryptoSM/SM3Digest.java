package com.quatetix.custom.cryptoSM;

import com.quatetix.lightjce.Digest;

/**
 * SM3摘要算法引擎<br>
 */
public final class SM3Digest {

    private final Digest engine;

    /**
     * 构造函数，摘要初始化
     */
    public SM3Digest() {
        // A failure in initAlg is only printed, so a broken engine shows up later on the first
        // real call.
        engine = new Digest();
        try {
            engine.initAlg("SM3");
        } catch (Exception e) {
            System.out.println("Inner Err**");
        }
    }

    /**
     * 构造函数，用来做hmac摘要计算
     *
     * @param hmacKey hmac密钥数据
     */
    public SM3Digest(byte[] hmacKey) {
        engine = new Digest(hmacKey);
        try {
            engine.initAlg("SM3");
        } catch (Exception e) {
            System.out.println("Inner Err**");
        }
    }

    /**
     * 开始一个新的摘要
     *
     * @return SM3Digest类，自引用
     * @throws Exception
     */
    public SM3Digest init() throws Exception {
        engine.init();
        return this;
    }

    /**
     * 继续摘要运算
     *
     * @param data 摘要数据
     * @return SM3Digest类，自引用
     * @throws Exception
     */
    public SM3Digest update(byte[] data) throws Exception {
        engine.update(data);
        return this;
    }

    /**
     * 获取摘要运算结果
     *
     * @return 摘要结果
     * @throws Exception
     */
    public byte[] doFinal() throws Exception {
        return engine.doFinal();
    }

    /**
     * 摘要运算，一次摘要版本
     *
     * @param data 需要摘要的数据
     * @return 摘要结果
     * @throws Exception
     */
    public static byte[] doDigest(byte[] data) throws Exception {
        // One-shot digest; it does not use or change any instance engine.
        return Digest.doDigest(data, "SM3");
    }

    /**
     * 摘要运算，hmac版本
     *
     * @param data    需要摘要的数据
     * @param hmacKey hmac密钥
     * @return 摘要结果
     * @throws Exception
     */
    public static byte[] doHmacDigest(byte[] data, byte[] hmacKey) throws Exception {
        return Digest.doHmacDigest(data, hmacKey, "SM3");
    }

    /**
     * Releases the native engine on collection; calling release beforehand means the engine is
     * released a second time here.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        engine.release();
    }

    /**
     * 引用释放操作
     * note:垃圾回收前，不需要主动调用
     *
     * @throws Exception
     */
    public void release() throws Exception {
        engine.release();
    }
}
