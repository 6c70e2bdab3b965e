package com.quatetix.lightjce;

import java.io.IOException;
import java.util.Arrays;

/**
 * Java wrapper over native PKCS7 routines. Each public method copies its arguments into instance
 * fields, calls one native function, throws when that call returns 0, and returns either the
 * native result or one of the fields. The fields are shared state, so one instance must not be
 * used from several threads at once.
 */
public class PKCS7 {

	private long _pt;
	private byte[] _cert;
	private byte[] _signData;
	private byte[] _ek;
	private String _pass;
	private long _p7;
	private byte[] _encrtptedData;
	private int _blk;
	private byte[] _pData;
	private int _format;
	private byte[] _pdfData;
	private int _isWithAuth;
	private byte[] _ivec;

	private int _pt2;
	
	/**
	 * get_signed_package -- Get signed PKCS7 package
	 * 
	 * @param cert
	 *            -- Signed certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not ( 1:add certificate ; 0:not add
	 *            certificate )
	 * @param pt
	 *            -- Package first address of pointer
	 * @param pData
	 *            -- Package data
	 * @return pData -- Package data
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signed_package_pdata(byte[] cert, int format, String pass,
			byte[] pdfData, byte[] signData, int isWithAuth, long pt,
			byte[] pData) throws Exception {

		// The signing inputs are cloned before the native call, so whatever the native code writes
		// into them does not reach the caller's arrays. A null cert, pdfData or signData throws
		// NullPointerException here, before the native call.
		this._cert = cert.clone();
		this._format = format;
		this._pass = pass;
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();
		this._isWithAuth = isWithAuth;
		this._pt = pt;
		// pData is kept without cloning, unlike the other arrays. Any output the native call
		// writes into it is therefore visible in the caller's array as well as in the returned
		// reference.
		this._pData = pData;

		long res = PKCS7_signed_package(this._cert, this._format, this._pass,
				this._pdfData, this._signData, this._isWithAuth, this._pt,
				this._pData);

		// A result of 0 means failure. The hex text in the message is then always "0", so it
		// carries no error code.
		if (res == 0) {
			throw new Exception("Err signed package:"
					+ Long.toHexString(res));
		}
		// This returns the caller's own pData array, not a copy.
		return this._pData;
	}

	/**
	 * get_signed_package -- Get signed PKCS7 package
	 * 
	 * @param cert
	 *            -- Signed certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not ( 1:add certificate ; 0:not add
	 *            certificate )
	 * @param pt
	 *            -- Package first address of pointer
	 * @param pData
	 *            -- Package data
	 * @return length
	 * @throws Exception
	 *             Exception
	 */
	public long signed_package_long(byte[] cert, int format, String pass,
			byte[] pdfData, byte[] signData, int isWithAuth, long pt,
			byte[] pData) throws Exception {

		// Same steps as signed_package_pdata. This variant returns the native long result instead
		// of the package buffer.
		this._cert = cert.clone();
		this._format = format;
		this._pass = pass;
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();
		this._isWithAuth = isWithAuth;
		this._pt = pt;
		this._pData = pData;

		long res = PKCS7_signed_package(this._cert, this._format, this._pass,
				this._pdfData, this._signData, this._isWithAuth, this._pt,
				this._pData);
		if (res == 0) {
			throw new Exception("Err signed package:"
					+ Long.toHexString(res));
		}
		// The result is nonzero here, because 0 already threw above.
		return res;
	}

	/**
	 * get_signed_cert -- Analysis of signed PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Signed certificate
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @return cert -- Signed certificate
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signed_analys_cert(long p7, byte[] cert, byte[] pdfData,
			byte[] signData) throws Exception {

		// The three analysis variants for signed packages make the same native call and differ
		// only in the field they return. Getting the certificate, digest and signature needs three
		// separate calls.
		this._p7 = p7;
		// The arrays are cloned, so any data the native call writes out is readable only through
		// the return value, never through the caller's arrays.
		this._cert = cert.clone();
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();

		int res = PKCS7_signed_analys(this._p7, this._cert, this._pdfData,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signed analys:"
					+ Integer.toHexString(res));
		}
		// This returns the clone of cert as it stands after the native call.
		return this._cert;
	}

	/**
	 * get_signed_pdfData -- Analysis of signed PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Signed certificate
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @return pdfData--Document digest
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signed_analys_pdfData(long p7, byte[] cert, byte[] pdfData,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();

		int res = PKCS7_signed_analys(this._p7, this._cert, this._pdfData,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signed analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of pdfData as it stands after the native call.
		return this._pdfData;
	}

	/**
	 * get_signed_signData -- Analysis of signed PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Signed certificate
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @return signData -- Signature value
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signed_analys_signData(long p7, byte[] cert, byte[] pdfData,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();

		int res = PKCS7_signed_analys(this._p7, this._cert, this._pdfData,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signed analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of signData as it stands after the native call.
		return this._signData;
	}

	/**
	 * get_envelopted_package -- Get envelopted PKCS7 package
	 * 
	 * @param cert
	 *            -- Envelopted certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return length
	 * @throws Exception
	 *             Exception
	 */
	public long envelopted_package(byte[] cert, int format, String pass,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec)
			throws Exception {

		// Every array is cloned before the call, and a null cert, ek, encryptedData or ivec throws
		// NullPointerException. blk is passed through unchanged.
		this._cert = cert.clone();
		this._format = format;
		this._pass = pass;
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._ivec = ivec.clone();
		this._blk = blk;

		long res = PKCS7_envelopted_package(this._cert, this._format,
				this._pass, this._ek, this._encrtptedData, this._blk,
				this._ivec);

		// 0 means failure. Any other value is returned as the result.
		if (res == 0) {
			throw new Exception("Err envelopted package:"
					+ Long.toHexString(res));
		}

		return res;
	}

	/**
	 * get_envelopted_cert -- Analysis of envelopted PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return cert -- Envelopted certificate
	 * @throws Exception
	 *             Exception
	 */
	public byte[] envelopted_analys_cert(long p7, byte[] cert, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec) throws Exception {

		// The five analysis variants for enveloped packages share this body and differ only in the
		// returned field. A caller who needs several outputs has to run the native parse once per
		// output.
		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		// blk is an int copied by value. Native code cannot change it, so envelopted_analys_blk
		// always returns the blk that was passed in.
		this._blk = blk;
		this._ivec = ivec.clone();

		int res = PKCS7_envelopted_analys(this._p7, this._cert, this._ek,
				this._encrtptedData, this._blk, this._ivec);
		if (res == 0) {
			throw new Exception("Err envelopted analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of cert as it stands after the native call.
		return this._cert;
	}

	/**
	 * get_envelopted_ek -- Analysis of envelopted PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return ek -- Encryption symmetric key
	 * @throws Exception
	 *             Exception
	 */
	public byte[] envelopted_analys_ek(long p7, byte[] cert, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		int res = PKCS7_envelopted_analys(this._p7, this._cert, this._ek,
				this._encrtptedData, this._blk, this._ivec);
		if (res == 0) {
			throw new Exception("Err envelopted analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of ek as it stands after the native call.
		return this._ek;
	}

	/**
	 * get_envelopted_encryptedData -- Analysis of PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return encryptedData -- The message of encrypted
	 * @throws Exception
	 *             Exception
	 */
	public byte[] envelopted_analys_encrtptedData(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec)
			throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		int res = PKCS7_envelopted_analys(this._p7, this._cert, this._ek,
				this._encrtptedData, this._blk, this._ivec);
		if (res == 0) {
			throw new Exception("Err envelopted analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of encryptedData as it stands after the native call.
		return this._encrtptedData;
	}

	/**
	 * get_envelopted_blk -- Analysis of PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return blk -- Packet length
	 * @throws Exception
	 *             Exception
	 */
	public int envelopted_analys_blk(long p7, byte[] cert, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		int res = PKCS7_envelopted_analys(this._p7, this._cert, this._ek,
				this._encrtptedData, this._blk, this._ivec);
		if (res == 0) {
			throw new Exception("Err envelopted analys:"
					+ Integer.toHexString(res));
		}

		// The native call reports the analysed packet length as its result.
		return res;
	}

	/**
	 * get_envelopted_ivec -- Analysis of envelopted PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return ivec -- Initial vector
	 * @throws Exception
	 *             Exception
	 */
	public byte[] envelopted_analys_ivec(long p7, byte[] cert, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		int res = PKCS7_envelopted_analys(this._p7, this._cert, this._ek,
				this._encrtptedData, this._blk, this._ivec);
		if (res == 0) {
			throw new Exception("Err envelopted analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of ivec as it stands after the native call.
		return this._ivec;
	}

	/**
	 * get_SignedEnvelopted_package -- Get signed and envelopted PKCS7 package
	 * 
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest value
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not ( 1:add certificate ; 0:not add
	 *            certificate )
	 * @param pt2
	 *            -- Data packet first address of pointer
	 * @param pData
	 *            -- Data packet
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return pData -- Data packet
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_package_pdata(byte[] cert,
			int format, String pass, byte[] pdfData, byte[] signData,
			int isWithAuth, int pt2, byte[] pData, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec) throws Exception {

		// Here pData is cloned, unlike in signed_package_pdata. Output written into it reaches the
		// caller only through the returned array.
		this._cert = cert.clone();
		this._format = format;
		this._pass = pass;
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();
		this._isWithAuth = isWithAuth;
		// pt2 is an int here, while pt is a long in the signed-only methods. It is stored in its
		// own field, _pt2.
		this._pt2 = pt2;
		this._pData = pData.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		long res = PKCS7_signedAndEnveloped_package(this._cert, this._format,
				this._pass, this._pdfData, this._signData, this._isWithAuth,this._pt2,
				this._pData, this._ek, this._encrtptedData, this._blk,
				this._ivec);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped package:"
					+ Long.toHexString(res));
		}
		// This returns the clone of pData, not the caller's array.
		return this._pData;
	}

	/**
	 * get_SignedEnvelopted_package -- Get signed and envelopted PKCS7 package
	 * 
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest value
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not ( 1:add certificate ; 0:not add
	 *            certificate )
	 * @param pt2
	 *            -- Data packet first address of pointer
	 * @param pData
	 *            -- Data packet
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return length
	 * @throws Exception
	 *             Exception
	 */
	public long signedAndEnveloped_package_long(byte[] cert, int format,
			String pass, byte[] pdfData, byte[] signData, int isWithAuth,
			int pt2, byte[] pData, byte[] ek, byte[] encryptedData, int blk,
			byte[] ivec) throws Exception {

		this._cert = cert.clone();
		this._format = format;
		this._pass = pass;
		this._pdfData = pdfData.clone();
		this._signData = signData.clone();
		this._isWithAuth = isWithAuth;
		this._pt2 = pt2;
		this._pData = pData.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec.clone();

		long res = PKCS7_signedAndEnveloped_package(this._cert, this._format,
				this._pass, this._pdfData, this._signData, this._isWithAuth,this._pt2,
				this._pData, this._ek, this._encrtptedData, this._blk,
				this._ivec);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped package:"
					+ Long.toHexString(res));
		}

		// The result is nonzero here, because 0 already threw above.
		return res;
	}

	/**
	 * get_signedAndEnveloped_cert -- Analysis of signed and envelopted PKCS7
	 * package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return cert -- Cryptographic certificate
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_analys_cert(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec,
			byte[] signData) throws Exception {

		// The signed-and-enveloped analysis variants share this body and differ only in the
		// returned field.
		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		// ivec is not cloned here, while the other arrays are. The native call sees the caller's
		// array and may write into it, and a null ivec is passed through instead of throwing in
		// Java.
		this._ivec = ivec;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}
		// This returns the clone of cert as it stands after the native call.
		return this._cert;
	}

	/**
	 * get_signedAndEnveloped_ek -- Analysis of signed and envelopted PKCS7
	 * package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param iev
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return ek -- Randomly generated symmetric key
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_analys_ek(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] iev,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		// iev is stored as is, without a clone, the same as ivec in the sibling methods.
		this._ivec = iev;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of ek as it stands after the native call.
		return this._ek;
	}

	/**
	 * get_signedAndEnveloped_encryptedData -- Analysis of signed and envelopted
	 * PKCS7 package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return encrtptedData -- The message ofencrypted
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_analys_encryptedData(long p7,
			byte[] cert, byte[] ek, byte[] encryptedData, int blk,
			byte[] ivec, byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of encryptedData as it stands after the native call.
		return this._encrtptedData;
	}

	/**
	 * get_signedAndEnveloped_blk -- Analysis of signed and envelopted PKCS7
	 * package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return blk -- Packet length
	 * @throws Exception
	 *             Exception
	 */
	public int signedAndEnveloped_analys_blk(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}
		// The native call reports the analysed packet length as its result.
		return res;
	}

	/**
	 * get_signedAndEnveloped_ivec -- Analysis of signed and envelopted PKCS7
	 * package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- Encrypted content
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return ivec -- Initial vector
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_analys_ivec(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}

		// This returns the caller's own ivec array, because it was never cloned.
		return this._ivec;
	}

	/**
	 * get_signedAndEnveloped_signData -- Analysis of signed and envelopted
	 * PKCS7 package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- Encrypted content
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param signData
	 *            -- Signature value
	 * @return signData -- Signature value
	 * @throws Exception
	 *             Exception
	 */
	public byte[] signedAndEnveloped_analys_signData(long p7, byte[] cert,
			byte[] ek, byte[] encryptedData, int blk, byte[] ivec,
			byte[] signData) throws Exception {

		this._p7 = p7;
		this._cert = cert.clone();
		this._ek = ek.clone();
		this._encrtptedData = encryptedData.clone();
		this._blk = blk;
		this._ivec = ivec;
		this._signData = signData.clone();

		int res = PKCS7_signedAndEnveloped_analys(this._p7, this._cert,
				this._ek, this._encrtptedData, this._blk, this._ivec,
				this._signData);
		if (res == 0) {
			throw new Exception("Err signedAndEnveloped analys:"
					+ Integer.toHexString(res));
		}

		// This returns the clone of signData as it stands after the native call.
		return this._signData;
	}

	/**
	 * get_encrypted_package -- Get encrypted PKCS7 package
	 * 
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @return length
	 * @throws Exception
	 *             Exception
	 */
	public long encrypted_package(byte[] encryptedData) throws Exception {

		this._encrtptedData = encryptedData.clone();

		// A nonzero result is returned to the caller, and 0 throws.
		long res = PKCS7_encrypted_package(this._encrtptedData);
		if (res == 0) {
			throw new Exception("Err encrypted package:"
					+ Long.toHexString(res));
		}
		return res;

	}

	/**
	 * get_encrypted_encryptedData -- Analysis of encrypted PKCS7 package
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param encryptedData
	 *            -- The message ofencrypted
	 * @return encryptedData -- The message ofencrypted
	 * @throws Exception
	 *             Exception
	 */
	public byte[] encrypted_analys_encryptedData(long p7, byte[] encryptedData)
			throws Exception {

		this._p7 = p7;
		this._encrtptedData = encryptedData.clone();

		// 0 means failure. The returned array is the clone, as it stands after the native call.
		int res = PKCS7_encrypted_analys(this._p7, this._encrtptedData);
		if (res == 0) {
			throw new Exception("Err encrypted analys:"
					+ Integer.toHexString(res));
		}

		return this._encrtptedData;

	}

	/**
	 * set_PKCS7 -- set PKCS7 package
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param p7Data
	 *            -- PKCS7 package
	 * @param length
	 *            -- Package length
	 * @return p7 -- Package first address of pointer
	 * @throws IOException
	 *             IOException
	 */
	public long set_PKCS7(long p7, byte[] p7Data, long length)
			throws IOException {

		// p7 is stored before parsing, so get_PKCS7 later encodes against this same value.
		this._p7 = p7;
		byte[] _p7Data = p7Data.clone();

		// The parse reads from a clone. The caller's p7Data is never written to.
		long ret = this.d2i_PKCS7(this._p7, _p7Data, length);

		// Only a result of 0 counts as failure. On success the method returns the p7 that was
		// passed in, not the native return value.
		if (ret == 0) {
			throw new IOException("Err set PKCS7:" + Long.toHexString(ret));
		}

		// The value given to d2i_PKCS7 is returned even when the native call returned something
		// else.
		return this._p7;
	}

	/**
	 * get_PKCS7 -- Get PKCS7 package
	 * 
	 * @return p7Data -- PKCS7 package
	 * @throws Exception
	 *             Exception
	 */
	public byte[] get_PKCS7() throws Exception {

		// The output buffer is a fixed 1024 bytes. The native int result gives the used length,
		// and only that many bytes are returned.
		byte[] p7Data = new byte[1024];

		// This encodes the _p7 value left by the last call that set it. On a new instance that
		// value is 0.
		int ret = this.i2d_PKCS7(this._p7, p7Data);

		if (ret == 0) {
			throw new Exception("Err get PKCS7.");
		}
		return Arrays.copyOf(p7Data, ret);
	}

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param pfxData
	 *            -- PKCS7 package
	 * @param len
	 *            -- Package length
	 * @return p7
	 */
	public native long d2i_PKCS7(long p7, byte[] pfxData, long len);

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param pfxData
	 *            -- PKCS7 package
	 * @return ret
	 */
	public native int i2d_PKCS7(long p7, byte[] pfxData);

	/**
	 * native function
	 * 
	 * @param cert
	 *            -- Signed certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not
	 * @param pt
	 *            -- Package first address of pointer
	 * @param pData
	 *            -- Package data
	 * @return pt
	 */
	public native long PKCS7_signed_package(byte[] cert, int format,
			String pass, byte[] pdfData, byte[] signData, int isWithAuth,
			long pt, byte[] pData);

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Signed certificate
	 * @param pdfData
	 *            -- Document digest
	 * @param signData
	 *            -- Signature value
	 * @return ret
	 */
	public native int PKCS7_signed_analys(long p7, byte[] cert, byte[] pdfData,
			byte[] signData);

	/**
	 * native function
	 * 
	 * @param cert
	 *            -- Envelopted certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            --Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return len
	 */
	public native long PKCS7_envelopted_package(byte[] cert, int format,
			String pass, byte[] ek, byte[] encryptedData, int blk, byte[] ivec);

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Package first address of pointer
	 * @param cert
	 *            -- Envelopted certificate
	 * @param ek
	 *            -- Encryption symmetric key
	 * @param eIvData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return ret
	 */
	public native int PKCS7_envelopted_analys(long p7, byte[] cert, byte[] ek,
			byte[] eIvData, int blk, byte[] ivec);

	/**
	 * native function
	 * 
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param format
	 *            -- Certificate format
	 * @param pass
	 *            -- Certificate password
	 * @param pdfData
	 *            -- Document digest value
	 * @param signData
	 *            -- Signature value
	 * @param isWithAuth
	 *            -- Add certificate or not ( 1:add certificate ; 0:not add
	 *            certificate )
	 * @param pt
	 *            -- Data packet first address of pointer
	 * @param pData
	 *            -- Data packet
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @return pt
	 */
	public native long PKCS7_signedAndEnveloped_package(byte[] cert,
			int format, String pass, byte[] pdfData, byte[] signData,
			int isWithAuth,int pt, byte[] pData, byte[] ek,
			byte[] encryptedData, int blk, byte[] ivec);

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param cert
	 *            -- Cryptographic certificate
	 * @param ek
	 *            -- Randomly generated symmetric key
	 * @param eIvData
	 *            -- The message of encrypted
	 * @param blk
	 *            -- Packet length
	 * @param ivec
	 *            -- Initial vector
	 * @param sigData
	 *            -- Signature value
	 * @return ret
	 */
	public native int PKCS7_signedAndEnveloped_analys(long p7, byte[] cert,
			byte[] ek, byte[] eIvData, int blk, byte[] ivec, byte[] sigData);

	/**
	 * native function
	 * 
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @return length
	 */
	public native long PKCS7_encrypted_package(byte[] encryptedData);

	/**
	 * native function
	 * 
	 * @param p7
	 *            -- Data packet first address of pointer
	 * @param encryptedData
	 *            -- The message of encrypted
	 * @return ret
	 */
	public native int PKCS7_encrypted_analys(long p7, byte[] encryptedData);

}
