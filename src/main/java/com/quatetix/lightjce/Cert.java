/*
 * Holds one certificate buffer with its format code and password, and passes them to native
 * methods that extract the public key, private key, serial number, subject, issuer and validity
 * data. set_cert must be called first, since every getter reads only the stored fields. No other
 * state is kept between calls.
 */
package com.quatetix.lightjce;

public class Cert {
    private byte[] _buffer;
    private String _pass;
    private int _format;

    public Cert() {
    }

    /**
     * Clones the certificate bytes, so later edits by the caller do not reach the stored copy. A
     * null cert throws NullPointerException.
     */
    public void set_cert(byte[] cert, int format, String pass) throws Exception {
        _buffer = cert.clone();
        _format = format;
        _pass = pass;
    }

    public native byte[] cert_get_pubkey(byte[] out, byte[] in, int id, String pass);
    public native byte[] cert_get_prikey(byte[] out, byte[] in, int id, String pass);
    /**
     * The 65-byte array is replaced by whatever the native call returns, so the native code, not
     * this allocation, decides the result's length.
     */
    public byte[] get_pubkey() throws Exception {
        byte[] ret = new byte[65];
        ret = cert_get_pubkey(_buffer, ret, _format, _pass);

        return ret;
    }
    public byte[] get_prikey() throws Exception {
        // Same as get_pubkey: the 65-byte allocation is overwritten by the native return value.
        byte[] ret = new byte[65];
        ret = cert_get_prikey(_buffer, ret, _format, _pass);

        return ret;
    }

    /**
     * 获取证书的序列号
     *
     * @throws Exception
     */
    public String get_SN_out() throws Exception {
        return this.get_SN(_buffer, _format, _pass);
    }

    /**
     * 获取证书的Subject
     *
     * @throws Exception
     */
    public String get_SubjectName_out() throws Exception {
        return this.get_SubjectName(_buffer, _format, _pass);
    }

    /**
     * 获取证书的Issuer
     *
     * @throws Exception
     */
    public String get_Issuer_out() throws Exception {
        return this.get_Issuer(_buffer, _format, _pass);
    }

    /**
     * 获取证书的有效期
     *
     * @throws Exception
     */
    public byte[] get_ValidDate_out() throws Exception {
        return this.get_ValidDate(_buffer, _format, _pass);
    }


    public native String get_SN(byte[] cert, int format, String pass);
    public native String get_SubjectName(byte[] cert, int format, String pass);
    public native String get_Issuer(byte[] cert, int format, String pass);
    public native byte[] get_ValidDate(byte[] cert, int format, String pass);
}
