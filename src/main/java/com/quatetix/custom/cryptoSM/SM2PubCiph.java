package com.quatetix.custom.cryptoSM;

import com.quatetix.lightjce.Key;
import com.quatetix.lightjce.PubCipher;

import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

/**
 * SM2公钥算法引擎<br>
 */
public final class SM2PubCiph {

    /**
     * Set the first time initKeyAgreement allocates the native context, so repeated initialisation
     * reuses it; endKeyAgreement clears it so the next round allocates a fresh one.
     */
    private boolean flag = false;//KAP过程标志，keyAgreement
    private boolean keygen = false;
    private final PubCipher engine = new PubCipher();
    private Key key = null, hisKey = null;
    private long ptrKapRef;
    private int is_initiator;
    /**
     * Group parameter pointer taken from the first Key built by initKey and then shared with every
     * later key and peer key; zero means not yet obtained.
     */
    private long grpParm;

    /**
     * Frees the shared group parameter pointer through the current key, so a non-zero grpParm
     * implies key is set.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        // Copied to a local first, then grpParm is zeroed, so a second call to finalize does not
        // free the same pointer again.
        long tmpParm = grpParm;
        if (tmpParm != 0)
            key.freeExtraParmPtr(0, tmpParm);
        grpParm = 0;
    }

    /**
     * Maps the key type to an algorithm name: 1 gives "SM2/COMMON", 3 gives "SM2/PRIV", and 2 or
     * any other value gives "SM2/PUB".
     */
    private String getModeStr(int type) {
        String s = "/";
        switch (type) {
            case 1:
                s += "COMMON";
                break;
            case 3:
                s += "PRIV";
                break;
            case 2:
            default:
                s += "PUB";
                break;
        }
        return "SM2" + s;
    }

    /**
     * Builds a fresh Key of the given type as the own key (isHis == 0) or the peer key (isHis !=
     * 0), attaching the shared group parameters; an exception is printed and rethrown unchecked to
     * the caller.
     */
    private SM2PubCiph initKey(int type, int isHis) {
        try {
            String mode = getModeStr(type);
            if (isHis != 0) {
                hisKey = (new Key()).initAlg(mode);
                // Reads from key even when building the peer key, so the own key has to exist
                // before the first peer key is created.
                if (grpParm == 0)
                    grpParm = key.getExtraParmPtr(0);
                hisKey.setExtraParmPtr(0, grpParm);
            } else {
                key = (new Key()).initAlg(mode);
                if (grpParm == 0)
                    grpParm = key.getExtraParmPtr(0);
                key.setExtraParmPtr(0, grpParm);
            }
        } catch (Exception e) {
            System.out.printf("Inner Err**");
            throw new IllegalStateException("Inner Err**", e);
        }
        return this;
    }

    /**
     * Only the own key is bound to the engine; the peer key is loaded but used solely for key
     * agreement.
     */
    private SM2PubCiph initKey(byte[] keyData, int type, int isHis) throws Exception {
        initKey(type, isHis);
        if (isHis != 0) {
            hisKey.setKey(keyData);
        } else {
            key.setKey(keyData);
            engine.initKey(key);
        }
        return this;
    }

    /**
     * 生成公私密钥对
     *
     * @throws Exception,异常
     */
    public void genKeyPair() throws Exception {
        // Type 1 holds both halves, which getPublicKeyData and getPrivateKeyData then read with
        // types 2 and 3.
        initKey(1, 0);
        key.genKey(256);
        keygen = true;
    }

    /**
     * 获取公钥，使用genKeyPair()成功后可调用此函数
     *
     * @return 公钥数据
     * @throws Exception
     */
    public byte[] getPublicKeyData() throws Exception {
        // Returns null unless genKeyPair on this instance succeeded; a key loaded through init
        // does not set keygen.
        if (!keygen)
            return null;
        return key.getKeyPair(2);
    }

    /**
     * 获取私钥，使用genKeyPair()成功后可调用此函数
     *
     * @return 私钥数据
     * @throws Exception,异常
     */
    public byte[] getPrivateKeyData() throws Exception {
        if (!keygen)
            return null;
        return key.getKeyPair(3);
    }

    /**
     * 初始化，使用指定类型密钥
     *
     * @param keyData ,密钥数据
     * @param type    ,密钥类型：1-公私密钥对;3-私钥;其他-公钥
     * @return SM2PubCiph类，自引用
     * @throws Exception,异常
     */
    public SM2PubCiph init(byte[] keyData, int type) throws Exception {
        initKey(keyData, type, 0);
        return this;
    }

    /**
     * Certificate验签操作，满足java jce格式要求，签名进行SM3摘要运算
     *
     * @param c,证书Certificate
     * @param msg,数据信息
     * @param sign,签名数据
     * @return 正确返回true，否则false
     * @throws Exception,异常
     */
    public static boolean cerVerify(Certificate c, byte[] msg, byte[] sign) throws Exception {
        PublicKey hisKey = c.getPublicKey();
        Signature eng2 = Signature.getInstance("SM3WithSM2", "BC");
        eng2.initVerify(hisKey);
        eng2.update(msg);
        return eng2.verify(sign);
    }

    /**
     * Certificate加密，使用BC的SM2实现
     *
     * @param c,证书Certificate
     * @param msg,加密明文
     * @return 加密密文值
     * @throws Exception,异常
     */
    public static byte[] cerEncrypt(Certificate c, byte[] msg) throws Exception {
        PublicKey hisKey = c.getPublicKey();
        Cipher eng2 = Cipher.getInstance("SM2", "BC");
        eng2.init(Cipher.ENCRYPT_MODE, hisKey);
        return eng2.doFinal(msg);
    }

    /**
     * 获取SM3摘要值
     *
     * @param pubA,使用公钥
     * @param msg,数据信息
     * @return 摘要数据
     * @throws Exception,异常
     */
    public byte[] getPreHash(byte[] pubA, byte[] msg) throws Exception {
        return engine.SM2GetPreHash(pubA, msg);
    }

    /**
     * SM2签名操作
     * pubA为null时，对data直接进行SM3摘要计算；否则使用pubA计算预处理摘要
     *
     * @param pubA,公钥，可为null
     * @param data,原始明文
     * @return 签名数据
     * @throws Exception,异常
     */
    public byte[] sign(byte[] pubA, byte[] data) throws Exception {
        // With no pubA the plain SM3 digest of data is signed; with pubA a pre-hash from
        // getPreHash is signed. The verifier has to take the same branch for the signature to
        // check.
        byte[] msg = null;
        if (pubA == null) {
            msg = (new SM3Digest()).doDigest(data);
        } else {
            msg = getPreHash(pubA, data);
        }
        return engine.sign(msg);
    }

    /**
     * SM2验签操作
     * pubA为null时，对data直接进行SM3摘要计算；否则使用pubA计算预处理摘要
     *
     * @param pubA,公钥，可为null
     * @param data,原始明文
     * @param signBytes,签名数据
     * @return 正确返回true，否则false
     * @throws Exception,异常
     */
    public boolean verify(byte[] pubA, byte[] data, byte[] signBytes) throws Exception {
        byte[] msg = null;
        if (pubA == null) {
            msg = (new SM3Digest()).doDigest(data);
        } else {
            msg = getPreHash(pubA, data);
        }
        return engine.verify(msg, signBytes);
    }

    /**
     * SM2签名操作，内部自动进行SM3摘要数据
     *
     * @param msg,原始明文
     * @return 签名数据
     * @throws Exception,异常
     */
    public byte[] sign(byte[] msg) throws Exception {
        return sign(null, msg);
    }

    /**
     * SM2验签操作，内部自动进行SM3摘要数据
     *
     * @param msg,原始明文
     * @param sign,签名数据
     * @return 正确返回true，否则false
     * @throws Exception,异常
     */
    public boolean verify(byte[] msg, byte[] sign) throws Exception {
        return verify(null, msg, sign);
    }

    /**
     * SM2加密操作
     *
     * @param msg,明文
     * @return 密文数据
     * @throws Exception,异常
     */
    public byte[] encrypt(byte[] msg) throws Exception {
        return engine.encrypt(msg);
    }

    /**
     * SM2解密操作
     *
     * @param data,密文
     * @return 明文数据
     * @throws Exception,异常
     */
    public byte[] decrypt(byte[] data) throws Exception {
        return engine.decrypt(data);
    }

    /**
     * 密钥协商过程，初始化
     *
     * @param keyData ,对方密钥数据
     * @param flag    ,协商方式
     * @return SM2PubCiph类，自引用
     * @throws Exception,异常
     */
    public SM2PubCiph initKeyAgreement(byte[] keyData, int flag) throws Exception {
        // The context is created at most once per agreement round, so a repeated call before
        // endKeyAgreement does not leak a second context.
        if (!this.flag) {
            ptrKapRef = SM2_KAP_CTX_new();
            this.flag = true;
        }
        initKey(keyData, 2, 1);
        int ret = SM2_KAP_CTX_init(ptrKapRef, key.getPtrKeyRef(), hisKey.getPtrKeyRef(), flag);
        if (ret != 0)
            throw new Exception("Err init kap:" + Integer.toHexString(ret));
        return this;
    }

    /**
     * 密钥协商过程
     *
     * @return 协商数据
     * @throws Exception,异常
     */
    public byte[] prepareKeyAgreement() throws Exception {
        // The exchange data sent to the peer is always 64 bytes.
        byte[] out = new byte[64];
        int ret = SM2_KAP_prepare(ptrKapRef, out);
        if (ret != 0)
            throw new Exception("Err prepare kap:" + Integer.toHexString(ret));
        return out;
    }

    /**
     * 密钥协商过程，计算协商密钥
     *
     * @param data,协商数据
     * @param len,协商密钥长度
     * @param type,验证数据类型;为非0值，返回验证数据,32字节
     * @return 协商密钥和验证数据
     * @throws Exception,异常
     */
    public byte[][] computeKeyAgreement(byte[] data, int len, int type) throws Exception {
        // The shared key length is taken as given; the native call fills exactly len bytes.
        byte[] sharedKey = new byte[len];
        byte[] checkSV = null;
        if (type != 0) {
            checkSV = new byte[32];
        }
        int ret = SM2_KAP_compute_key(ptrKapRef, data, sharedKey, checkSV);
        if (ret != 0)
            throw new Exception("Err computer_key kap:" + Integer.toHexString(ret));
        return new byte[][]{sharedKey, checkSV};
    }

    /**
     * 密钥协商过程
     *
     * @param data，数据协商数据
     * @return true,成功；false，失败
     */
    public boolean checkKeyAgreement(byte[] data) {
        int ret = SM2_KAP_final_check(ptrKapRef, data);
        if (ret != 0)
            return false;
        return true;
    }

    /**
     * 密钥协商完成后，调用清理函数，释放引用
     */
    public void endKeyAgreement() {
        SM2_KAP_CTX_free(ptrKapRef);
        flag = false;
    }

    private native long SM2_KAP_CTX_new();

    private native void SM2_KAP_CTX_free(long ptrCtx);

    private native int SM2_KAP_CTX_init(long ptrCtx, long ptrKeyRefSelf, long ptrKeyRefSig, int flag);

    private native int SM2_KAP_prepare(long ptrCtx, byte[] sign);

    private native int SM2_KAP_compute_key(long ptrCtx, byte[] sig, byte[] key, byte[] checkSV);

    private native int SM2_KAP_final_check(long ptrCtx, byte[] checkData);
}
