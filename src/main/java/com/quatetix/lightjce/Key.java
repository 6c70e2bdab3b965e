/*
 * Owns one native key context and offers algorithm selection, key generation, setting key bytes,
 * retrieval and control settings on it. initAlg must come before setKey and getKey, because it
 * stores keyMode, which those calls pass as their param. Retrieval asks the native side for a
 * length and allocates a buffer of that size. The result is then trimmed to the length decoded by
 * ErrorNum.parseInfoArr. After release zeroes ptrKeyRef, check makes each method that calls it
 * throw.
 */
package com.quatetix.lightjce;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class Key{

    public long ptrKeyRef;
    private int keyMode;
    private static final int NULL = 0;
    /**
     * Records the last pointer given to setExtraParmPtr, and nothing here reads it back.
     */
    private long ptrkeynouse;

    public Key() {
        ptrKeyRef = WRP_KEY_CTX_new();
    }
    protected void finalize() throws Throwable{
        super.finalize();
        WRP_KEY_CTX_free(ptrKeyRef);
        ptrKeyRef = 0;
    }

    public void release(){
        WRP_KEY_CTX_free(ptrKeyRef);
        ptrKeyRef = 0;
    }
    private void check() throws IOException{
        if( 0 == ptrKeyRef )
            throw new IOException("Err construct failed");
    }
    private native long WRP_KEY_CTX_new();
    private native int WRP_KEY_CTX_free(long ctx);
    private native int WRP_KEY_init(long ctx, int algmode);
    private native int WRP_KEY_genkey(long ctx, int bits);
    private native int WRP_KEY_key_len(long ctx, int param);
    private native int WRP_KEY_set_key(long ctx, byte[] key, int param);
    private native byte[] WRP_KEY_get_key(long ctx, byte[] out, int param);

    private native int WRP_KEY_import(long ctx, String file, int param);
    private native int WRP_KEY_export(long ctx, String file, int param);

    private native int WRP_KEY_ctrl(long ctx, int param, byte[] data);

    private native long get_sm2_group();

    private native void free_group(long ptr);


    /**
     * algmode[0] selects the native algorithm, and algmode[1] is kept as keyMode for setKey and
     * getKey.
     */
    public Key initAlg(final String algo) throws NoSuchAlgorithmException, IOException {
        check();
        int result;
        final int[] algmode;
        try {
            algmode = ParseParam.parseKeyMode(algo);
        } catch (NoSuchAlgorithmException e){
            throw e;
        }

        result = WRP_KEY_init(ptrKeyRef, algmode[0]);
        if(NULL != result)
            throw new IOException("Err choose key alg:" + Integer.toHexString(result));
        keyMode = algmode[1];
        return this;

    }

    public void genKey(int bits) throws Exception{
        check();
        int result = WRP_KEY_genkey(ptrKeyRef, bits);
        if(NULL != result){
            throw new Exception("Err generate key:" + Integer.toHexString(result));
        }
    }
    public int getBitStrength() throws Exception{
        check();
        return WRP_KEY_key_len(ptrKeyRef, 0);
    }
    public int getKeyLength() throws Exception{
        check();
        // Passes 11 where getBitStrength passes 0. getKey uses this value as its buffer size.
        return WRP_KEY_key_len(ptrKeyRef, 11);
    }
    public int getKeyPairLength(int param) throws Exception{
        check();
        return WRP_KEY_key_len(ptrKeyRef, param);
    }
    public Key setKey(byte[] key) throws IOException{
        check();
        int result = WRP_KEY_set_key(ptrKeyRef, key, keyMode);
        if(NULL != result)
            throw new IOException("Err set key:" + Integer.toHexString(result));
        return this;
    }

    public byte[] getKey()throws Exception{
        check();
        // A zero length means there is no key to return. Otherwise out1 is sized to that length
        // and filled by the native call. The first eight bytes of the native call's return value
        // decode into an error code or the actual length.
        int keylen = getKeyLength();
        if (keylen == 0)
            throw new Exception("No key can be got.");
        byte[] out1 = new byte[keylen];
        byte[] retArr = WRP_KEY_get_key(ptrKeyRef, out1, keyMode);
        final int ret = ErrorNum.parseInfoArr(retArr, "getKey Info");
        final byte[] out2 = new byte[ret];
        // Both branches copy the first ret bytes of out1 into a result of exactly that length.
        if (ret < 500) {
            for (int i = 0; i < ret; i++) {
                out2[i] = out1[i];
            }
        } else
            System.arraycopy(out1, 0, out2, 0, ret);
        return out2;
    }
    public byte[] getKeyPair(int flag) throws Exception{
        check();
        // flag is passed as the param of both native calls, whereas getKey sizes with 11 and
        // selects with keyMode.
        int keylen = getKeyPairLength(flag);
        if ( keylen == 0 )
            throw new Exception("No key can be got.");
        byte[] out1 = new byte[keylen];
        byte[] retArr = WRP_KEY_get_key(ptrKeyRef, out1, flag);
        final int ret = ErrorNum.parseInfoArr(retArr, "getKey Info");
        final byte[] out2 = new byte[ret];
        if (ret < 500) {
            for (int i = 0; i < ret; i++) {
                out2[i] = out1[i];
            }
        } else
            System.arraycopy(out1, 0, out2, 0, ret);
        return out2;
    }

    private void doSetting(int iKey, byte[] value) throws Exception {
        int ret = WRP_KEY_ctrl(ptrKeyRef, iKey, value);
        if( ret!= 0 ){
            throw new Exception("Err ctrl Setting:" + Integer.toHexString(ret));
        }
    }


    /**
     * flag is not used. Each call gets a fresh pointer from get_sm2_group, and freeExtraParmPtr
     * hands a pointer to free_group.
     */
    public long getExtraParmPtr(int flag){
        return get_sm2_group();
    }

    public void setExtraParmPtr(int flag, long ptr) throws Exception {
        byte[] localValue = new byte[8];
        // Packs the pointer little-endian into 8 bytes; ptr 0x0102 gives 02, 01 and then six
        // zeros. The bytes are then sent as control setting 6.
        for (int i = 0; i < 8; i++) {
            localValue[i] = (byte) ((ptr >> (i * 8)) & 0xFF);
        }
        this.ptrkeynouse = ptr;
        doSetting(6, localValue);
    }
    public void freeExtraParmPtr(int flag, long ptr) {
        free_group(ptr);
    }

    public void setWhiteboxRaw(byte[] raw) throws Exception {
        doSetting(1, raw);
    }

    public long getPtrKeyRef() {
        return ptrKeyRef;
    }

}
