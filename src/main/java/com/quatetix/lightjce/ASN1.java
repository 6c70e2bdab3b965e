/*
 * Wraps native routines that convert a signature between r/s bytes and ASN.1, convert ciphertext
 * between c1c3c2 layout and ASN.1, derive a key from a password, and run two SM4 helpers. Each
 * public wrapper clones its array arguments into fields and passes those clones to the native
 * method. It then returns the clone that serves as the output buffer, so the caller's own arrays
 * are never written. set_pbe must run before get_pbe, because get_pbe reads only the stored
 * fields. Every wrapper throws only when the native call returns exactly 1.
 */
package com.quatetix.lightjce;

public class ASN1 {
    private byte[]  _sig_rs;
    private byte[]  _sig_asn;
    private byte[]  _enc_c1c3c2;
    private byte[]  _enc_asn;
    private byte[]  _outkey;
    private byte[]  _key_in;
    private byte[]  _salt;
    private int      _enc_c1c3c2_len;
    private int      _iter;
    private int      _keylen;
    private String    _pass;


    public ASN1() {
    }
    /**
     * Stores copies of salt and outkey, so later edits to the caller's arrays do not reach
     * get_pbe. The outkey clone is the array that get_pbe hands back. A null salt or outkey throws
     * NullPointerException here.
     */
    public void set_pbe(String pass, byte[] salt, int iter, int keylen, byte[] outkey) throws Exception {
        this._pass              = pass;
        this._salt              = salt.clone();
        this._iter              = iter;
        this._keylen            = keylen;
        this._outkey            = outkey.clone();
    }
    /**
     * Runs the derivation on the stored fields and returns the stored outkey clone, so repeated
     * calls return the same array instance.
     */
    public byte[] get_pbe() throws Exception {
        int retVale;
        retVale = get_symkey_pbe(_pass, _salt, _iter, _keylen, _outkey);
        if (retVale == 1){
            throw new Exception("Err get symkey pbe" + Integer.toHexString(retVale));
        }
        return _outkey;
    }
    /**
     * The clone of sign_out is the buffer returned after the native call, and asn_in is read from
     * its own clone.
     */
    public byte[] asn1_2_rsout(byte[] sign_out, byte[] asn_in) throws Exception {
        int ret = 0;
        this._sig_rs        = sign_out.clone();
        this._sig_asn       = asn_in.clone();

        ret = asn1_2_rs( _sig_rs, _sig_asn);
        if (ret == 1){
            throw new Exception("Err ASN.1 to R/S:" + Integer.toHexString(ret));
        }
        return _sig_rs;
    }
    /**
     * Reassigns the same _sig_rs and _sig_asn fields as asn1_2_rsout, so an array returned by an
     * earlier call stays unchanged when the fields move on to new clones.
     */
    public byte[] rs_2_asn1out(byte[] sign_in, byte[] asn_out) throws Exception{
        int ret = 0;
        this._sig_rs        = sign_in.clone();
        this._sig_asn       = asn_out.clone();


        ret = rs_2_asn1( _sig_rs, _sig_asn);
        if (ret == 1){
            throw new Exception("Err R/S to ASN.1:" + Integer.toHexString(ret));
        }
        return _sig_asn;
    }
    public byte[] c1c3c2_2_asn1out(byte[] datain, byte[] asn_out) throws Exception{
        int ret = 0;
        this._enc_c1c3c2    = datain.clone();
        this._enc_asn       = asn_out.clone();

        ret = c1c3c2_2_asn1( _enc_c1c3c2, _enc_asn);
        if (ret == 1){
            throw new Exception("Err c1c3c2 to ASN.1:" + Integer.toHexString(ret));
        }
        return _enc_asn;
    }
    /**
     * clen goes to the native routine alongside the buffer, but the returned array keeps the full
     * length of the c1c3c2 argument whatever clen is.
     */
    public byte[] asn1_2_cout(byte[] c1c3c2, int clen, byte[] asn1) throws Exception{
        int ret = 0;
        this._enc_c1c3c2    = c1c3c2.clone();
        this._enc_c1c3c2_len= clen;
        this._enc_asn       = asn1.clone();


        ret = asn1_2_c1c3c2( _enc_c1c3c2, _enc_c1c3c2_len, _enc_asn);
        if (ret == 1){
            throw new Exception("Err ASN.1 to c1c3c2:" + Integer.toHexString(ret));
        }
        return _enc_c1c3c2;
    }


    /**
     * The result is always a new 16-byte array, whatever the length of key.
     */
    public byte[] sm4_keycheck(byte[] key) throws Exception {
        int ret = 0;
        this._key_in    = key.clone();
        byte[] res = new byte[16];

        ret = WRP_sm4_key_check(_key_in, res);
        if (ret == 1){
            throw new Exception("Err sm4 key check" + Integer.toHexString(ret));
        }
        return res;
    }

    /**
     * Returns a fresh 256-byte buffer filled by the native call. This wrapper reports no output
     * length, so callers receive all 256 bytes.
     */
    public byte[] sm4_pin(byte[] pin, byte[] aKey, byte[] key) throws Exception {
        int ret=0;
        byte[] mpin;
        byte[] akey;
        mpin = pin.clone();
        akey = aKey.clone();
        _key_in = key.clone();
        byte[] res = new byte[256];
        ret = WRP_sm4_pin_enc(mpin, akey, _key_in, res);
        if(ret==1){
            throw new Exception("Err sm4 pin out" + Integer.toHexString(ret));
        }
        return res;

    }



    /**
     * Under JNI, calling any of these before the library that defines them is loaded throws
     * UnsatisfiedLinkError.
     */
    public native int get_symkey_pbe(String pass, byte[] salt, int iter, int keylen, byte[] outkey);
    public native int asn1_2_rs(byte[] sign, byte[] asn1);
    public native int rs_2_asn1(byte[] sign, byte[] asn1);
    public native int c1c3c2_2_asn1(byte[] c1c3c2, byte[] c1c3c2_asn1);
    public native int asn1_2_c1c3c2(byte[] c1c3c2, int c1c3c2_len, byte[] asn1_c1c3c2);
    public native int WRP_sm4_key_check(byte[] key_in, byte[] key_out);
    public native int WRP_sm4_pin_enc(byte[] pin,byte[] akey,byte[] key,byte[] out);

    /**
     * Prints 1 and calls no native method, so it runs without any library loaded.
     */
    public static void main(String[] args) {
        System.out.println(1);
    }
}
