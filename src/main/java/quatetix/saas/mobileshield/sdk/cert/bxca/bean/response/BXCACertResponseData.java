/*
 * Holds the certificate result fields of a successful operation, filled through setters and read
 * through getters, with no logic or checks. IBXCACertRequestModelImpl's handler casts the success
 * payload to this type before calling onReqSuccess. A null payload, or one of another type, is
 * reported instead as error 0x00b10000. Each getter returns exactly what its setter last stored,
 * or null if it was never set.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.response;

/**
 * 北信 CA 证书申请返回结果
 */
public class BXCACertResponseData {

    /**
     * Sign and encrypt certificate fields, each with a serial, sit beside encCert and
     * encPrivateKey; this class does not relate them to one another, so any pairing comes from
     * whoever fills the object.
     */
    private String certId;
    private String encCert;
    private String encPrivateKey;
    private String bussinessCode;
    private String signCert;
    private String signCertSerial;
    private String cryptPrivKey;
    private String encryptCert;
    private String encryptCertSerial;
    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncPrivateKey() {
        return encPrivateKey;
    }

    public void setEncPrivateKey(String encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }

    public String getBussinessCode() {
        return bussinessCode;
    }

    public void setBussinessCode(String bussinessCode) {
        this.bussinessCode = bussinessCode;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getSignCertSerial() {
        return signCertSerial;
    }

    public void setSignCertSerial(String signCertSerial) {
        this.signCertSerial = signCertSerial;
    }

    public String getCryptPrivKey() {
        return cryptPrivKey;
    }

    public void setCryptPrivKey(String cryptPrivKey) {
        this.cryptPrivKey = cryptPrivKey;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public String getEncryptCertSerial() {
        return encryptCertSerial;
    }

    public void setEncryptCertSerial(String encryptCertSerial) {
        this.encryptCertSerial = encryptCertSerial;
    }

}
