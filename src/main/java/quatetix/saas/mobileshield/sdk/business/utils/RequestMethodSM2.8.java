package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import com.quatetix.engine.pkcs.PKCS10;
import com.quatetix.engine.x509.EngineSM2PublicKey;
import com.quatetix.engine.x509.EngineSM2Result;

import java.io.IOException;
import java.util.HashMap;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.presenter.SocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.presenter.SyncSocketRequestPresenter;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

public class RequestMethodSM2 {
    private Context mContext;

    /**
     * Asynchronous key generation: creates the local d1/P1 pair, sends P1 to the server, and
     * stores d1 and the returned P once the server answers. Results reach the listener through
     * sendMessage, with code 100 carrying P and 101 carrying an error code.
     */
    public void genSM2KeyAndCertSWCA(final String appSID, final String clientId, final String secret,
                                     final String username, String userPin, String userTag,
                                     final BaseListener listener) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(username) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userTag) ||
            listener == null)
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Local key pair d1/P1; P comes from the server.
        final byte[] D1_AND_P1_BYTES = getD1AndP1();
        if (D1_AND_P1_BYTES == null || D1_AND_P1_BYTES.length == 0) {
            listener.onError("0X00860000");
            return;
        }
        EccKeyPair eccKeyResult = null;
        try {
            eccKeyResult = new EccKeyPair(D1_AND_P1_BYTES);
        } catch (Exception e) {
            eccKeyResult = null;
        }
        // A failed parse, an empty private part or an empty point all map to the same error
        // 0X00860000.
        if (eccKeyResult == null ||
                eccKeyResult.getD() == null ||
                eccKeyResult.getD().length == 0 ||
                eccKeyResult.getEccPoint().toByte() == null ||
                eccKeyResult.getEccPoint().toByte().length == 0)
        {
            listener.onError("0X00860000");
            return;
        }

        final String d1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getD());
        String p1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getEccPoint().toByte());
        final String signKey = BusinessLocalPublicUtils.getId(mContext, username);
        final String encSIDPinForServer = pinForServer(userPin, username);
        // The PIN is turned into two values: one sent to the server and one used locally to
        // protect d1 at rest. Both must be non-empty before any network request is made.
        final String encUserKeyForClient = keyForClientEncDec(userPin, username);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            listener.onError("0X00880000");
            return;
        }
        SocketRequestPresenter presenter = new SocketRequestPresenter(mContext);
        presenter.genSM2KeyAndCertSWCA(appSID, clientId, secret, username, encSIDPinForServer, signKey,
                userTag, p1Base64, new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        //get P from server.
                        SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form)data;
                        String getP = socketResponseForm.Data.responseInfo.p;
                        if (getP == null || getP.isEmpty())
                        {
                            sendMessage(101, "0X00200000");
                            return;
                        }
                        //save d1 and P.
                        if(saveDAndP(username, encUserKeyForClient, d1Base64, signKey, getP))
                        {
                            sendMessage(100, getP);
                        }
                        else
                        {
                            sendMessage(101, "0X00300000");
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorData) {
                        sendMessage(101, errorData.result);
                    }
                });
        // The listener is attached after the request is started; sendMessage calls made by the
        // callback rely on it being registered by then.
        backListenBaseListener(listener);
    }

    /**
     * Synchronous counterpart of genSM2KeyAndCertSWCA: errors are thrown as
     * SyncMobileShieldException instead of being passed to a listener, and P is returned on
     * success.
     */
    public String generateKeySM2(String appSID, String clientId, String secret, String userTag, String userIdentification, String userPin) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin))
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Local key pair d1/P1; P comes from the server.
        final byte[] D1_AND_P1_BYTES = getD1AndP1();
        if (D1_AND_P1_BYTES == null || D1_AND_P1_BYTES.length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        }
        EccKeyPair eccKeyResult = null;
        try {
            eccKeyResult = new EccKeyPair(D1_AND_P1_BYTES);
        } catch (Exception e) {
            eccKeyResult = null;
        }
        if (eccKeyResult == null ||
                eccKeyResult.getD() == null ||
                eccKeyResult.getD().length == 0 ||
                eccKeyResult.getEccPoint().toByte() == null ||
                eccKeyResult.getEccPoint().toByte().length == 0)
        {
            throw new SyncMobileShieldException("0X00860000");
        }

        String d1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getD());
        String p1Base64 = BusinessLocalPublicUtils.base64encode(eccKeyResult.getEccPoint().toByte());
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        SocketResponseSM2Form responseForm = presenter.generateKeySM2(appSID, clientId, secret, userTag, userIdentification, encSIDPinForServer, p1Base64, signKey);
        String getP = responseForm.Data.responseInfo.p;
        if (getP == null || getP.isEmpty())
        {
            throw new SyncMobileShieldException("0X00200000");
        }
        if (!saveDAndP(userIdentification, encUserKeyForClient, d1Base64, signKey, getP)) {
            throw new SyncMobileShieldException("0X00300000");
        }
        return getP;
    }

    /**
     * Builds a PKCS#10 request for the stored SM2 public key and signs it through the two-party
     * protocol. Only SM3 is accepted as the hash algorithm.
     */
    public String generateCSRSM2(
            String appSID,
            String clientId,
            String secret,
            String subject,
            String userIdentification,
            String userPin,
            String hashAlg) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(secret) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(subject) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!"SM3".equals(hashAlg)) {
            throw new Exception("getCSR_SM2:hashAlg " + hashAlg + " not supported");
        }
        // load pubkey.
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            // The key name combines the algorithm and the bit size, so "SM2" with 256 gives
            // "PUBKEYSM2256".
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        if (publicKeyBytes == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        EngineSM2PublicKey publicKey = EngineSM2PublicKey.parse(publicKeyBytes);

        // pkcs
        PKCS10 pkcs10 = null;
        try {
            pkcs10 = PKCS10.getInstance(subject, hashAlg, publicKey);
        } catch (IOException | IllegalArgumentException e) {
            pkcs10 = null;
        }
        if (pkcs10 == null) {
            throw new SyncMobileShieldException("0X00710000");
        }
        byte[] precsrEncoded = null;
        try {
            precsrEncoded = pkcs10.getRequestInfoDigestEncoded();
        } catch (IOException e) {
            precsrEncoded = null;
        }
        if (null == precsrEncoded) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        // The SM3 digest of the request info is always 32 bytes; any other length means the CSR
        // body was not hashed as expected and must not be sent for signing.
        if (precsrEncoded.length != 32) {
            throw new Exception("wrong plaintext length: " + precsrEncoded.length);
        }
        String hashBase64 = BusinessLocalPublicUtils.base64encode(precsrEncoded);

        // A fresh ephemeral pair k1/Q1 is made for each signature; only Q1 is sent to the server.
        final byte[] K1_AND_Q1_BYTES = getK1AndQ1();
        if (K1_AND_Q1_BYTES == null || K1_AND_Q1_BYTES.length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        EccKeyPair ephemeralKeyPair = null;
        try {
            ephemeralKeyPair = new EccKeyPair(K1_AND_Q1_BYTES);
        } catch (Exception e) {
            ephemeralKeyPair = null;
        }
        // The ephemeral pair is checked the same way as the long-term pair, and any failure is
        // reported as 0X00870000.
        if (ephemeralKeyPair == null ||
                ephemeralKeyPair.getEccPoint().toByte() == null ||
                ephemeralKeyPair.getEccPoint().toByte().length == 0 ||
                ephemeralKeyPair.getD() == null ||
                ephemeralKeyPair.getD().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        byte[] k1 = ephemeralKeyPair.getD();
        String q1Base64 = BusinessLocalPublicUtils.base64encode(ephemeralKeyPair.getEccPoint().toByte());

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        SocketResponseSM2Form responseForm = presenter.signSM2(appSID, clientId, secret, userIdentification, hashBase64, encSIDPinForServer, q1Base64, signKey);
        // d1 is recovered only after the server has answered; a wrong PIN therefore fails at the
        // server request first, and a PIN that passes the server but cannot unlock the local key
        // fails here with 0X00310000.
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) || d1 == null || d1.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        String rBase64 = responseForm.Data.responseInfo.r;
        String s2Base64 = responseForm.Data.responseInfo.s2;
        String s3Base64 = responseForm.Data.responseInfo.s3;
        // r, s2 and s3 must all be present before they are decoded; an empty field fails with
        // 0X00210000 and undecodable Base64 with 0X00400000.
        if (rBase64 == null ||
                s2Base64 == null ||
                s3Base64 == null ||
                rBase64.isEmpty() ||
                s2Base64.isEmpty() ||
                s3Base64.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] r = BusinessLocalPublicUtils.base64decode(rBase64);
        byte[] s2 = BusinessLocalPublicUtils.base64decode(s2Base64);
        byte[] s3 = BusinessLocalPublicUtils.base64decode(s3Base64);

        if (r == null || r.length == 0 ||
                s2 == null || s2.length == 0 ||
                s3 == null || s3.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // The final signature needs both halves: d1 from local storage and k1 from this call's
        // ephemeral pair, combined with r, s2 and s3 from the server. Reusing k1 across calls
        // would reuse the ephemeral key, so a fresh pair is generated every time.
        byte[] sm2WithSm3 = getSignature(d1, k1, r, s2, s3);
        if (sm2WithSm3 == null || sm2WithSm3.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }

        //签名结果转换成标准形式
        EngineSM2Result nativeResult = EngineSM2Result.parse(sm2WithSm3);
        byte[] signatureBytes = nativeResult.getEncoded();

        // The signature must be set before getEncoded, otherwise the encoded request has no
        // signature.
        pkcs10.setSignature(signatureBytes);
        String csr = null;
        try {
            csr = BusinessLocalPublicUtils.base64encode(pkcs10.getEncoded());
        } catch (Exception e) {
            csr = null;
        }

        // Any failure while encoding, including an exception from getEncoded, ends as 0X00730000.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(csr)) {
            throw new SyncMobileShieldException("0X00730000");
        }
        return csr;
    }

    /**
     * Signs a 32-byte digest with the same two-party flow used by generateCSRSM2 and returns the
     * raw signature in Base64.
     */
    public  String signSM2Sync(
            String appSID, String clientId, String secret, String userIdentification, String userPin, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin) ||
                data == null || data.length == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only a 32-byte digest is signed; the caller must hash the message first, since the data
        // is not hashed again here.
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        String dataBase64 = BusinessLocalPublicUtils.base64encode(data);

        final byte[] K1_AND_Q1_BYTES = getK1AndQ1();
        if (K1_AND_Q1_BYTES == null || K1_AND_Q1_BYTES.length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        EccKeyPair ephemeralKeyPair = null;
        try {
            ephemeralKeyPair = new EccKeyPair(K1_AND_Q1_BYTES);
        } catch (Exception e) {
            ephemeralKeyPair = null;
        }
        if (ephemeralKeyPair == null ||
                ephemeralKeyPair.getEccPoint().toByte() == null ||
                ephemeralKeyPair.getEccPoint().toByte().length == 0 ||
                ephemeralKeyPair.getD() == null ||
                ephemeralKeyPair.getD().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        byte[] k1 = ephemeralKeyPair.getD();
        String q1Base64 = BusinessLocalPublicUtils.base64encode(ephemeralKeyPair.getEccPoint().toByte());

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        SocketResponseSM2Form responseForm = presenter.signSM2(appSID, clientId, secret, userIdentification, dataBase64, encSIDPinForServer, q1Base64, signKey);
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) || d1 == null || d1.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        String rBase64 = responseForm.Data.responseInfo.r;
        String s2Base64 = responseForm.Data.responseInfo.s2;
        String s3Base64 = responseForm.Data.responseInfo.s3;
        if (rBase64 == null ||
                s2Base64 == null ||
                s3Base64 == null ||
                rBase64.isEmpty() ||
                s2Base64.isEmpty() ||
                s3Base64.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] r = BusinessLocalPublicUtils.base64decode(rBase64);
        byte[] s2 = BusinessLocalPublicUtils.base64decode(s2Base64);
        byte[] s3 = BusinessLocalPublicUtils.base64decode(s3Base64);

        if (r == null || r.length == 0 ||
                s2 == null || s2.length == 0 ||
                s3 == null || s3.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        byte[] sm2WithSm3 = getSignature(d1, k1, r, s2, s3);
        if (sm2WithSm3 == null || sm2WithSm3.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }

        return BusinessLocalPublicUtils.base64encode(sm2WithSm3);
    }

    /**
     * Verification uses only the locally stored public key, with no server request.
     */
    public boolean localVerifySM2(
            String userIdentification, byte[] data, byte[] signature) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                data == null || data.length == 0 ||
                signature == null || signature.length == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        // An SM2 signature here is the raw r and s pair, 32 bytes each, so exactly 64 bytes are
        // accepted.
        if (64 != signature.length) {
            throw new Exception("wrong signature length: " +
                    "length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        // The stored public key must be exactly 64 bytes, X followed by Y with 32 bytes each;
        // anything else is rejected before splitting.
        if (publicKeyString == null || publicKeyString.isEmpty() || publicKeyBytes == null || publicKeyBytes.length != 64) {
            throw new SyncMobileShieldException("0X00320000");
        }

        byte[] tmpX = new byte[32];
        byte[] tmpY = new byte[32];
        // Bytes 0 to 31 are X and bytes 32 to 63 are Y, matching the 256-bit key size set below.
        System.arraycopy(publicKeyBytes, 0, tmpX, 0, 32);
        System.arraycopy(publicKeyBytes, 32, tmpY, 0, 32);
        EccPublicKey publicKey = new EccPublicKey();
        publicKey.setBits(256);
        publicKey.setX(tmpX);
        publicKey.setY(tmpY);

        // An invalid signature throws 0X00340000 rather than returning false, so this method only
        // ever returns true.
        boolean verifyResult = getVerifyResult(data, publicKey.toByte(), signature);
        if (!verifyResult) {
            throw new SyncMobileShieldException("0X00340000");
        }
        return true;
    }

    /**
     * Verification is done by the server; nothing is checked locally beyond the input lengths.
     */
    public boolean serverVerifySM2(
            String appSID, String clientId, String secret, String userIdentification, byte[] data, byte[] signature) throws Exception {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                signature == null || signature.length == 0 ||
                data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (32 != data.length) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        if (64 != signature.length) {
            throw new Exception("wrong signature length: " +
                    "length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        String plainTextBase64 = BusinessLocalPublicUtils.base64encode(data);
        String signatureBase64 = BusinessLocalPublicUtils.base64encode(signature);
        String signKey = BusinessLocalPublicUtils.getId(mContext, userIdentification);
        // Success is reported as true whenever the request returns; a rejected signature is
        // expected to surface as an exception from the presenter.
        presenter.verifySM2Signature(appSID, clientId, secret, userIdentification, plainTextBase64, signatureBase64, signKey);
        return true;
    }

    /**
     * Encryption needs only the stored public key, so no PIN or server request is involved.
     */
    public byte[] encData(String userIdentification, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                        data == null || data.length == 0
                ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification,
                "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }

        byte[] publicKeyBytes = BusinessLocalPublicUtils.base64decode(publicKeyString);
        if (publicKeyBytes == null || publicKeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        EccPoint pubkeyPoint = null;
        try {
            pubkeyPoint = new EccPoint(publicKeyBytes);
        } catch (Exception e) {
            pubkeyPoint = null;
        }
        // A key that does not parse into both coordinates is reported as 0X008c0000, apart from
        // the storage errors above.
        if (pubkeyPoint == null ||
                pubkeyPoint.getX() == null ||
                pubkeyPoint.getX().length == 0 ||
                pubkeyPoint.getY() == null ||
                pubkeyPoint.getY().length == 0) {
            throw new SyncMobileShieldException("0X008c0000");
        }
        EccPublicKey userpubKey = new EccPublicKey();
        userpubKey.setBits(256);
        userpubKey.setX(pubkeyPoint.getX());
        userpubKey.setY(pubkeyPoint.getY());

        byte[] pubkeyBytes = userpubKey.toByte();
        if (null == pubkeyBytes || pubkeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X008d0000");
        }
        byte[] cipherData = encrypt(userpubKey.toByte(), data);
        if (cipherData == null || cipherData.length == 0) {
            throw new SyncMobileShieldException("0X00810000");
        }
        return cipherData;
    }

    /**
     * userPin is not checked for empty here, unlike the other PIN-based methods; an empty PIN is
     * caught only if the derived values come out empty.
     */
    public byte[] decData(
            String appSID, String clientId, String secret, String userIdentification, String userPin, byte[] data) throws Exception {
        if (
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                        BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                        data == null || data.length == 0
                ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The ciphertext must hold at least 97 bytes: 64 for the point, 32 for the hash and at
        // least one for the message, so a one-byte message gives 97.
        if (97 > data.length) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);
        // The non-short-circuit | evaluates both checks, but the result is the same as || because
        // both operands are side-effect free.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        String encUserKeyBase64 = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        // analyzeEncryptedString is not null-checked here, unlike the signing paths, so a null
        // result would throw NullPointerException instead of 0X00310000.
        if (encUserKeyBase64.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // Decryption is split: the client applies its local key share first, the server applies
        // its share to that intermediate result, and combineDecrypt merges the server output with
        // the original ciphertext.
        byte[] isFirstData = clientDecrypt(BusinessLocalPublicUtils.base64decode(encUserKeyBase64), data);
        if (isFirstData == null || isFirstData.length == 0) {
            throw new SyncMobileShieldException("0X00820000");
        }
        String isFirstDataBase64 = BusinessLocalPublicUtils.base64encode(isFirstData);
        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        SocketResponseSM2Form responseForm = presenter.decryptSM2data(appSID, clientId, secret, userIdentification, encSIDPinForServer, isFirstDataBase64, BusinessLocalPublicUtils.getId(mContext, userIdentification));

        String secondDataBase64 = responseForm.Data.responseInfo.secondCipher;
        if (secondDataBase64 == null || secondDataBase64.isEmpty()) {
            throw new SyncMobileShieldException("0X00830000");
        }

        byte[] secondData = BusinessLocalPublicUtils.base64decode(secondDataBase64);
        if (secondData == null || secondData.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }

        byte[] decData = combineDecrypt(secondData, data);
        if (decData == null || decData.length == 0) {
            throw new SyncMobileShieldException("0X00840000");
        }
        return decData;
    }

    /**
     * The PIN counts as valid only if the server accepts it and the locally derived key also
     * unlocks the stored d1.
     */
    public boolean verifySM2PIN(String appSID,
                                String clientId,
                                String secret,
                                String userIdentification,
                                String userPin) throws Exception
    {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appSID) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userPin))
        {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String encSIDPinForServer = pinForServer(userPin, userIdentification);
        String encUserKeyForClient = keyForClientEncDec(userPin, userIdentification);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encSIDPinForServer) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(encUserKeyForClient))
        {
            throw new SyncMobileShieldException("0X00880000");
        }

        SyncSocketRequestPresenter presenter = new SyncSocketRequestPresenter(mContext);
        presenter.checkSM2Pin(appSID, clientId, secret, userIdentification,
                encSIDPinForServer, BusinessLocalPublicUtils.getId(mContext, userIdentification)
                );
        String d1Base64Decode = analyzeEncryptedString(userIdentification, encUserKeyForClient);
        byte[] d1 = BusinessLocalPublicUtils.base64decode(d1Base64Decode);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(d1Base64Decode) ||
                d1 == null || d1.length == 0)
        {
            throw new SyncMobileShieldException("0X00310000");
        }
        return true;
    }

    /**
     * Returns the stored Base64 string as it is, without decoding or checking its length.
     */
    public String getLocalPublicKey(String userIdentification) throws Exception
    {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userIdentification)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> publicKeyAll = BusinessLocalPublicUtils.readPubKey(mContext, userIdentification, "SM2", 256);
        // map = [{"PUBKEYSM2"+bits,PUBKEY},{}]
        String publicKeyString = null;
        if (publicKeyAll != null) {
            publicKeyString = publicKeyAll.get("PUBKEYSM2256");
        }
        if (publicKeyString == null || publicKeyString.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKeyString;
    }
}
