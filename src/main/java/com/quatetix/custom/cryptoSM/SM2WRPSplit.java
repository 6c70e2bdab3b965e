/*
 * Wraps a Split helper around one Key and one PubCipher for two-party (client and server) SM2 key
 * generation, signing, verification, encryption and decryption. initKey and initEngine must run
 * before any method that uses the key or the engine, since both fields start out null. Most
 * byte-returning steps go through checkData, which reads a 4-byte little-endian status code and
 * returns only the bytes after it. The numbered step methods pass data between the client and the
 * server side, and release frees both native references once the work is done.
 */
package com.quatetix.custom.cryptoSM;

import com.quatetix.lightjce.Key;
import com.quatetix.lightjce.PubCipher;
import com.quatetix.lightjce.Split;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * SM2门限算法引擎<br>
 */
public class SM2WRPSplit {
    /**
     * The one Split instance is shared by every step method, so all of them act on the same key
     * and engine references.
     */
    private final Split split = new Split();
    private PubCipher pubCipher;
    private Key key;

    /**
     * 新建密钥引用
     *
     * @return 自引用类SM2WRPSplit
     */
    public SM2WRPSplit initKey() {
        key = new Key();
        return this;
    }

    /**
     * 新建算法引擎
     *
     * @return 自引用类SM2WRPSplit
     */
    public SM2WRPSplit initEngine() {
        pubCipher = new PubCipher();
        return this;
    }

    /**
     * 用密钥引用初始化公钥算法引擎
     */
    public int initPubciph() {
        // Binds the engine's native reference to the key's native reference; both references are
        // read here, so initKey and initEngine must already have run.
        return split.initPubciph(pubCipher.getPtrPubRef(), key.getPtrKeyRef());
    }

    /**
     * 初始化拆分密钥
     *
     * @param algType 算法类型
     */
    public int initSplit(String algType) throws NoSuchAlgorithmException, IOException {
        return split.initKeySplit(key, algType);
    }

    /**
     * 获取密钥附加参数指针，以8字节数组返回，低字节在前
     */
    public byte[] getData() {
        // Reads the key's extra parameter pointer, slot 0, as a long so that it can be serialised
        // below.
        long refParm = key.getExtraParmPtr(0);
        byte[] prevalue = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Little-endian: byte i holds bits 8i to 8i+7, so 0x0102 becomes {0x02, 0x01, 0, 0, 0,
            // 0, 0, 0}; masking with 0xff keeps sign extension out of each byte.
            prevalue[i] = (byte) ((refParm >> (i * 8)) & 0xff);
        }
        return prevalue;
    }

    /**
     * 以参数控制拆分密钥产生模式，门限结构
     */
    public int setCtrl(byte[] val) throws Exception {
        return split.doSetting(key, 6, val);
    }

    // 1 用户端生成随机，即Pa
    public byte[] genKeyClient(int cmdType) throws IOException {
        byte[] val = split.genkeyClient(key, cmdType);
        return checkData("genKeyClient", val);
    }

    // 2 门限服务器端生成随机，即Pb
    public byte[] genKeyServer(int cmdType) throws IOException {
        byte[] val = split.genkeyServer(key, cmdType);
        return checkData("genKeyServer", val);
    }

    // 3 加密服务器接收Pa的值
    public int setKeyServer(byte[] pubArgs, int cmdType) {
        return split.setKeyServer(key, pubArgs, cmdType);
    }

    // 4 加密服务器根据随机Pb产生门限值
    public byte[] getKeyServer(byte[] ctrlArgs, int cmdType) throws IOException {
        byte[] val = split.getKeyServer(key, ctrlArgs, cmdType);
        return checkData("getKeyServer", val);
    }

    // 5 计算se端签名：ps--e
    public byte[] signServerTDX(byte[] eBytes, byte[] rparms) throws IOException {
        byte[] val = split.signServerTDX(pubCipher, eBytes, rparms);
        return checkData("signServerTDX", val);
    }

    // 6 用户端接收Se值
    public int setKeyClient(byte[] sBytes, int cmdType) throws IOException {
        return split.setKeyClient(key, sBytes, cmdType);
    }

    // 7 用户端根据P1、P2值的获取签名值
    public byte[] getKeyClient(byte[] ctrlArgs, int cmdType) throws IOException {
        byte[] val = split.getKeyClient(key, ctrlArgs, cmdType);
        return checkData("getKeyClient", val);
    }

    // 8 计算用户端签名：pu--e
    public byte[] signClientTDX(byte[] eBytes, byte[] rparms) throws IOException {
        byte[] val = split.signClientTDX(pubCipher, eBytes, rparms);
        return checkData("signClientTDX", val);
    }

    // 9 计算se端签名：pu--e
    public byte[] signServerGMJ(byte[] eBytes, byte[] rparms) throws IOException {
        byte[] val = split.signServerGMJ(pubCipher, eBytes, rparms);
        return checkData("signServerGMJ", val);
    }

    // 10 计算用户端签名：pu--e
    public byte[] signClientGMJ(byte[] eBytes, byte[] rparms) throws IOException {
        byte[] val = split.signClientGMJ(pubCipher, eBytes, rparms);
        return checkData("signClientGMJ", val);
    }

    // 11 计算拆分的签名值
    public byte[] signCombine(byte[] sBytes, byte[] pcs) throws IOException {
        byte[] val = split.signCombine(pubCipher, sBytes, pcs);
        return checkData("signCombine", val);
    }

    // 12 解密se端值：用户ka--用户数据
    public byte[] decryptServer(byte[] datas) throws IOException {
        // dbuf and ka are preallocated buffers handed to the split call; the method returns the
        // checked val, not these buffers.
        byte[] dbuf = new byte[100];
        byte[] ka = new byte[64];
        byte[] val = split.decryptServer(pubCipher, dbuf, datas, ka);
        return checkData("decryptServer", val);
    }

    // 13 解密用户端值：用户密文--用户ka
    public byte[] decryptClient(byte[] datas) throws IOException {
        byte[] ka = new byte[64];
        byte[] val = split.decryptClient(pubCipher, datas, ka);
        return checkData("decryptClient", val);
    }

    // 14 组合拆分解密值
    public byte[] decryptCombine(byte[] sBytes, byte[] pcs) throws IOException {
        byte[] ka = new byte[32];
        byte[] val = split.decryptCombine(pubCipher, sBytes, pcs, ka);
        return checkData("decryptCombine", val);
    }


    // （1）服务端签名
    public byte[] signServerTHS(byte[] xs, byte[] pcs) throws IOException {
        byte[] val = split.signServerTHS(pubCipher, xs, pcs);
        return checkData("signServerTHS", val);
    }

    // （2）用户端签名
    public byte[] signClientTHS(byte[] xc, byte[] pcs) throws IOException {
        byte[] val = split.signClientTHS(pubCipher, xc, pcs);
        return checkData("signClientTHS", val);
    }


    // （3）拆分验签
    public int verifyTDX(byte[] srs, byte[] edatas) throws IOException {
        return split.verifyTDX(pubCipher, srs, edatas);
    }


    // （1）拆分加密
    public byte[] encrypt(byte[] datas) throws IOException {
        // The output buffer is the plaintext length plus 96 bytes, so a 10-byte message gets a
        // 106-byte buffer; datas must not be null.
        byte[] en = new byte[datas.length + 96];
        byte[] val = split.encrypt(pubCipher, datas, en);
        return checkData("encrypt", val);
    }


    // （2）单独解密服务端
    public byte[] decryptServerTHS(byte[] xsServer) throws IOException {
        byte[] ka = new byte[64];
        byte[] val = split.decryptServerTHS(pubCipher, xsServer, ka);
        return checkData("decryptServerTHS", val);
    }


    // （3）单独解密用户端
    public byte[] decryptClientTHS(byte[] xsClient) throws IOException {
        byte[] ka = new byte[64];
        byte[] val = split.decryptClientTHS(pubCipher, xsClient, ka);
        return checkData("decryptClientTHS", val);
    }

    // （4）拆分解密组合
    public byte[] decryptCombineTHS(byte[] xsServer, byte[] xsClient, byte[] datas, byte[] pcs) throws IOException {
        byte[] val = split.decryptCombineTHS(pubCipher, xsServer, xsClient, datas, pcs);
        return checkData("decryptCombineTHS", val);
    }


    @Override
    protected void finalize() throws Throwable {
        // Ties freeing the native key and engine references to garbage collection by delegating to
        // release.
        release();
    }

    /// check data: 前4字节为返回码，0表示成功，其余为结果数据
    private byte[] checkData(String fun, byte[] val) throws IOException {
        // Null or empty output is rejected before the status header is read.
        if ((val == null) || (val.length == 0)) {
            throw new IOException("data null[" + fun + "]");
        }
        if (val.length < 4) {
            throw new IOException("data small for 4 bytes[" + fun + "]");

        }
        // Only the first four bytes form the status code; for example, {0,0,0,0,0xAA,0xBB} gives
        // status 0 and the result {0xAA,0xBB}.
        byte[] head = Arrays.copyOf(val, 4);
        int ret = byteToInt(head);
        // A nonzero code such as {1,0,0,0} throws an IOException naming the step and the code 1. A
        // zero-status reply of exactly four bytes yields an empty array.
        if (ret != 0) {
            throw new IOException("Error occur in [" + fun + "] :" + ret);
        }
        return Arrays.copyOfRange(val, 4, val.length);
    }

    public static int byteToInt(byte[] b) {
        // Assembles a little-endian int from b[0] to b[3], so {0x01,0x02,0,0} gives 0x0201, which
        // is 513. Bytes past index 3 are ignored, and a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return ((b[0] & 0xFF) << 0) |
                ((b[1] & 0xFF) << 8) |
                ((b[2] & 0xFF) << 16) |
                ((b[3] & 0xFF) << 24);
    }


    public void release() {
        // Dereferences both fields, so it needs initKey and initEngine to have run.
        key.release();
        pubCipher.release();
    }


    /**
     * Frees only the key reference and leaves the engine reference in place.
     */
    public void keyRelease() {
        key.release();
    }
}
