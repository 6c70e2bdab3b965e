package com.quatetix.custom.cryptoSM;

import com.quatetix.lightjce.Key;
import com.quatetix.lightjce.SymCipher;

/**
 * SM4对称算法引擎<br>
 */
public final class SM4SymCiph {

    private final SymCipher engine = new SymCipher();
    private Key key;

    /**
     * 新引擎
     *
     * @param model 算法模式
     * @return SM4SymCiph类，自引用
     * @throws Exception
     */
    public SM4SymCiph start(String model) throws Exception {
        // Each start builds a new Key and binds it to the engine; setKey has to follow before
        // init, and init before update or doFinal.
        key = (new Key()).initAlg("SM4/COMMON");
        engine.setKeyRef(key, model);
        return this;
    }

    /**
     * 注入密钥
     *
     * @param pp 密钥数据
     * @return SM4SymCiph类，自引用
     * @throws Exception
     */
    public SM4SymCiph setKey(byte[] pp) throws Exception {
        key.setKey(pp);
        return this;
    }

    /**
     * 初始化引擎
     *
     * @param mode 引擎模式：加密或解密
     * @param vi   初始向量
     * @return SM4SymCiph类，自引用
     * @throws Exception
     */
    public SM4SymCiph init(int mode, byte[] vi) throws Exception {
        engine.init(mode, vi);
        return this;
    }

    /**
     * 处理数据，可以分多次调用
     *
     * @param data 待处理数据
     * @return 处理结果
     * @throws Exception
     */
    public byte[] update(byte[] data) throws Exception {
        return engine.update(data);
    }

    /**
     * 用update分多次调用后，最终结束操作
     *
     * @return 处理结果
     * @throws Exception
     */
    public byte[] doFinal() throws Exception {
        return engine.doFinal();
    }

    /**
     * 处理数据，一次完成的版本
     *
     * @param data 待处理数据
     * @return 处理结果
     * @throws Exception
     */
    public byte[] doFinal(byte[] data) throws Exception {
        return engine.doFinal(data);
    }

}
