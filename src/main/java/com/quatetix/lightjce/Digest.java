/*
 * Computes message digests and HMACs through native contexts, either step by step or in one static
 * call. The no-argument constructor allocates a digest context and the byte[] constructor
 * allocates an HMAC context. Whether hmacKey is null decides which native family every step uses.
 * stepFlag enforces the order initAlg, init, one or more update calls, then doFinal. doFinal
 * resets stepFlag to 1, so the next round needs init again but not initAlg. release frees the
 * contexts.
 */
package com.quatetix.lightjce;

public class Digest{
    /**
     * After construction only one of these handles is nonzero, depending on which constructor ran.
     */
    private  long ptrDigRef;
    private  long ptrHmacRef;
    /**
     * Stored by reference, not copied, so changes to the caller's array made before init affect
     * the HMAC key.
     */
    private byte[] hmacKey;
    private int  algmode;
    private int stepFlag;
    private static final int NULL = 0;

    public Digest() {
        ptrDigRef = WRP_DIGEST_CTX_new();
    }

    public Digest(final byte[] hmackey) {
        ptrHmacRef = WRP_HMAC_CTX_new();
        this.hmacKey = hmackey;
    }

    public void release(){
        // Each handle is freed only when nonzero and then zeroed, so a second release does
        // nothing.
        if (ptrDigRef != 0){
            WRP_DIGEST_CTX_free(ptrDigRef);
        }
        if (ptrHmacRef != 0){
            WRP_HMAC_CTX_free(ptrHmacRef);
        }
        ptrDigRef =0;
        ptrHmacRef = 0;
    }

    protected void finalize() throws Throwable{
        super.finalize();
        WRP_DIGEST_CTX_free(ptrDigRef);
        WRP_HMAC_CTX_free(ptrHmacRef);
    }

    private native long WRP_DIGEST_CTX_new();
    private native void WRP_DIGEST_CTX_free(long ctx);
    private native int WRP_DIGEST_init(long ctx, int algmode);
    private native int WRP_DIGEST_update(long ctx, byte[] data);
    private native int WRP_DIGEST_doFinal(long ctx, byte[] out);
    private static native int WRP_DIGEST_doDigest(int algmode, byte[] data, byte[] out);

    private native long WRP_HMAC_CTX_new();
    private native void WRP_HMAC_CTX_free(long ctx);
    private native int WRP_HMAC_init(long ctx, byte[] hkey, int algmode);
    private native int WRP_HMAC_update(long ctx, byte[] data);
    private native int WRP_HMAC_doFinal(long ctx, byte[] out);
    private static  native int WRP_HMAC_doDigest(int algmode, byte[] data, byte[] hkey, byte[] out);



    public Digest initAlg(final String algo) throws Exception{
        this.algmode = ParseParam.parseDigMode(algo);
        this.stepFlag = 1;
        return this;
    }

    public Digest init() throws Exception{
        if(stepFlag<1)
            throw new Exception("Err initAlg() not called.");
        int result;
        if(hmacKey == null)
            result = WRP_DIGEST_init(ptrDigRef, algmode);
        else
            result = WRP_HMAC_init(ptrHmacRef, hmacKey, algmode);
        if( NULL != result )
            throw new Exception("Err init digest:" + Integer.toHexString(result));
        this.stepFlag = 2;
        return this;
    }

    public Digest update(byte[] bytes) throws Exception{
        if(stepFlag<2)
            throw new Exception("Err init() not called.");
        int result;
        if(hmacKey == null){
            result = WRP_DIGEST_update(ptrDigRef, bytes);
        }else{
            result = WRP_HMAC_update(ptrHmacRef, bytes);
        }
        if(NULL != result )
            throw new Exception("Err update digest:" + Integer.toHexString(result));
        this.stepFlag = 3;
        return this;
    }
    public byte[] doFinal() throws Exception{
        // The output buffer is 32 bytes whatever algorithm initAlg chose. A doFinal with no update
        // since init also fails this check, because only update raises stepFlag to 3.
        byte[] out = new byte[32];
        if(stepFlag<3)
            throw new Exception("Err init() not called.");
        int result;
        if ( hmacKey == null ){
            result = WRP_DIGEST_doFinal(ptrDigRef, out);
        }else{
            result = WRP_HMAC_doFinal(ptrHmacRef, out);
        }
        if( NULL != result )
            throw new Exception("Err doFinal digest:" + Integer.toHexString(result));
        this.stepFlag = 1;
        return out;
    }
    /**
     * One-shot digest that uses no context or instance, so nothing needs releasing. The output is
     * again a fixed 32-byte array.
     */
    public static byte[] doDigest(byte[] in, String algo) throws Exception{
        int alg = ParseParam.parseDigMode(algo);
        byte[] out = new byte[32];
        int result = WRP_DIGEST_doDigest(alg, in, out);
        if(NULL != result)
            throw new Exception("Err doFinal digest:" + Integer.toHexString(result));
        return out;
    }

    public static byte[] doHmacDigest(byte[] in, byte[] hkey, String algo) throws Exception{
        int alg = ParseParam.parseDigMode(algo);
        byte[] out = new byte[32];
        int result = WRP_HMAC_doDigest(alg, in, hkey, out);
        if(NULL != result)
            throw new Exception("Err doFinal hmac:" + Integer.toHexString(result));
        return out;

    }



}
