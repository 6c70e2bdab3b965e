/*
 * Wraps a native format-preserving encryption context so that text over a chosen character set
 * encrypts to text of the same length over the same set. The constructor checks the character set
 * against default length bounds and allocates the native context. init then loads a key and a
 * tweak into that context. Each string encrypt or decrypt maps characters to index bytes through
 * the character set, runs the native routine on those indexes, and maps the result back. The
 * native context and the key belong to this object until release() frees them.
 */
package com.quatetix.lightjce.fpe;

import com.quatetix.lightjce.Key;
import com.quatetix.lightjce.fpe.config.BuildValidator;
import com.quatetix.lightjce.fpe.config.ICharSet;
import com.quatetix.lightjce.fpe.config.LengthRange;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class FormatCipher {

    /**
     * Mode codes kept in algmode and passed unchanged to the native init routine; FF3 also gets
     * extra tweak checks in setParam and checkTweak.
     */
    public final static int FF1_MODE=0;
    public final static int FF3_MODE=1;
    /**
     * Zero is both the native success code and the value that marks a freed context handle.
     */
    private final static int NULL=0;

    /**
     * Default bounds for the LengthRange built in the constructor; they limit text length in
     * checkText and, through the maximum only, tweak length in checkTweak.
     */
    public final static Integer DEFAULT_MAX_LENGTH = 256;
    public final static Integer DEFAULT_MIN_LENGTH = 2;
    private final ICharSet selectedCharSet;
    private final LengthRange lengthRange;
    /**
     * Owned by this object: init releases the previous key before replacing it, and release()
     * frees it.
     */
    private Key myKey;
    private int algmode;//FF1_MODE or FF3_MODE
    private byte[] tweak;
    /**
     * Set by transform: totalen is the length of the last text, counts is its totalLen argument;
     * both go to the native encrypt and decrypt calls.
     */
    private int totalen;
    private int counts;
    /**
     * Handle of the native context; release() sets it back to zero.
     */
    private long ptrFpeRef;

    /**
    @adapter charSet instance
    @adapter algmode -- crypto mode FF1 or FF3
    example1:charSet = new FpeCSBuilder(FpeCSBuildElement.getDigits(), 0x256);
             fpeCipher = new FormatCipher(charSet,FormatCipher.FF1_MODE);//preserve format encryption:number
    example2:charSet = new FpeCSBuilder(FpeCSBuildElement.getAlphLower());
             fpeCipher = new FormatCipher(charSet,FormatCipher.FF3_MODE);//preserve format encryption:letter(little character)
    **/
    public FormatCipher(ICharSet charSet, int algMode) { 
        LengthRange lengthRange = new LengthRange(DEFAULT_MIN_LENGTH, DEFAULT_MAX_LENGTH);

        // Validation runs before any field is set or the native context is allocated, so if
        // validate() throws, there is no native context to free.
        BuildValidator validator = new BuildValidator(charSet.alphabet().radix(), lengthRange.min(), lengthRange.max());
        
        /**
         some check for charset features
        **/
        validator.validate();

        this.selectedCharSet = charSet;//set charset element
        this.lengthRange = lengthRange;
        this.algmode = algMode;

        // Allocated last; it must later be freed with release().
        this.ptrFpeRef = WRP_FPE_CTX_new();
    }

    public void release(){
        if(myKey!=null){
            myKey.release();
            myKey=null;
        }
        
        this.WRP_FPE_CTX_free(ptrFpeRef);
        ptrFpeRef = NULL;
    }

    private FormatCipher setKey(Key ikey) throws InvalidKeyException {
        
        // Binds the key's native handle to the context; any nonzero code becomes an
        // InvalidKeyException in hex, so a code of 26 reads "Err WRP_FPE_start_raw:1a".
        int ret = WRP_FPE_start_raw(ptrFpeRef, ikey.getPtrKeyRef());
        if (ret != NULL) {
            String value = Integer.toHexString(ret);
            throw new InvalidKeyException("Err WRP_FPE_start_raw:" + value);
        }
        return this;
    }

    /*
    Need choose suit tweak for security **
     */
    private FormatCipher setParam(byte[] tweak) throws IOException {
        // A null tweak reaches this point only in FF1 mode, because checkTweak rejects null for
        // FF3; the FF3 checks below therefore never see null, and FF3 accepts tweaks of 7 to 256
        // bytes.
        checkTweak(tweak);

        if (this.algmode == FF3_MODE) { //FF3 needs a tweak of at least 7 bytes
            if (tweak.length < 7) {
                throw new IOException("tweak length not supported by FF3 convention**");
            }
        }
        //an empty tweak is treated as no tweak
        if (tweak != null && tweak.length == 0) {
            this.tweak = null;
        } else {
            this.tweak = tweak;
        }
        
        int ret = WRP_FPE_init_raw(ptrFpeRef, this.algmode, this.tweak, selectedCharSet.alphabet().radix());
        if (ret != NULL) {
            String value = Integer.toHexString(ret);
            throw new IOException("Err WRP_FPE_init_raw:" + value);
        }
        return this;
    }

    /**
     * Replaces any earlier key, then calls setKey followed by setParam; the new key is stored in
     * myKey first, so if either step throws, it is still freed by the next init or by release().
     */
    public FormatCipher init(byte[] bytekey, byte[] tweak) throws IOException, InvalidKeyException{
        Key ikey;

        try {
            if(myKey!=null){
                myKey.release();
            }
            
            // The only checked failure here, NoSuchAlgorithmException, is rethrown as an
            // IOException.
            ikey=myKey=new Key().initAlg("SM4/COMMON").setKey(bytekey);
        }catch(NoSuchAlgorithmException e) {
            throw new IOException("Inner Err: algmode String **");
        }

        return this.setKey(ikey).setParam(tweak);
    }

    /**
     * Rejects text outside the 2..256 length range and any totalLen of zero or less. It records
     * both values for the byte-level encrypt and decrypt, and returns one index byte per
     * character; with an unshuffled digits set, "123" gives {1,2,3}.
     */
    public byte[] transform(String data, int totalLen) throws IOException {
        checkText(data);
        if (totalLen <= 0) {
            throw new IOException("the 2nd parameter should > 0 **");
        }
        this.totalen = data.length();
        this.counts = totalLen;
        return selectedCharSet.transform(data);
    }

    /**
     * The output has the same length as the input; the native call uses totalen and counts from
     * the last transform, so that call must come first for the same text.
     */
    public byte[] encrypt(byte[] indata) throws IOException {
        byte[] outdata = new byte[indata.length];

        int ret=WRP_FPE_encrypt_raw(ptrFpeRef, indata, totalen, counts, outdata);
        if( ret != NULL){
            String value = Integer.toHexString(ret);//redefine for print string
            throw new IOException("Err WRP_FPE_encrypt_raw:"+ value);
        }
        return outdata;
    }

    public byte[] decrypt(byte[] indata) throws IOException {
        byte[] outdata = new byte[indata.length];

        int ret=WRP_FPE_decrypt_raw(ptrFpeRef, indata, totalen, counts, outdata);
        if( ret != NULL){
            String value = Integer.toHexString(ret);//redefine for print string
            throw new IOException("Err WRP_FPE_decrypt_raw:"+ value);
        }
        return outdata;
    }

    /**
     * Maps indexes back to characters; an index outside the character set raises IOException.
     */
    public String doFinal(byte[] outdata) throws IOException {
        return selectedCharSet.transform(outdata);
    }

    /**
     * Always passes a totalLen of 1 to transform.
     */
    public String encrypt(String indata) throws IOException {
        return doFinal(
                encrypt(
                        transform(indata, 1)
                )
        );
    }

    public String decrypt(String indata) throws IOException {
        return doFinal(
                decrypt(
                        transform(indata, 1)
                )
        );
    }

    private void checkTweak(byte[] tweak) throws IOException {
        if (null == tweak) {
            if (algmode == FF3_MODE) {
                throw new IOException(new NullPointerException().toString());
            }
            return;
        }
        // The tweak's upper limit reuses the text maximum; its lower limit exists only for FF3, in
        // setParam.
        if (!(tweak.length <= lengthRange.max())) {
            throw new IOException(new IllegalArgumentException().toString() + "tweak length limit:" + lengthRange.max());
        }
    }

    @SuppressWarnings("Duplicates")
    private void checkText(String text) throws IOException {
        if (null == text) {
            throw new IOException(new NullPointerException().toString());
        }
        // Both bounds are inclusive: with the defaults, a length of 1 or 257 is rejected.
        if (!(text.length() >= lengthRange.min() && text.length() <= lengthRange.max())) {
            throw new IOException(new IllegalArgumentException().toString() + "text length range:" + lengthRange.toString());
        }
    }

    ///////////////////////////////////////////////////native method
    private native long WRP_FPE_CTX_new();
    private native void WRP_FPE_CTX_free(long ptrCtx);
    private native int WRP_FPE_start_raw(long ptrCtx, long ptrKey);
    private native int WRP_FPE_init_raw(long ptrCtx, int modeValue, byte[] tweak, int radix);

    private native int WRP_FPE_encrypt_raw(long ptrCtx, byte[] plainText, int tlen, int reclen, byte[] cipherText);
    private native int WRP_FPE_decrypt_raw(long ptrCtx, byte[] cipherText, int tlen, int reclen, byte[] plainText);

}
