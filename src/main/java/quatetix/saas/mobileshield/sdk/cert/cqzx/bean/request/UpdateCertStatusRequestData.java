/*
 * Holds the fields of a certificate status change. freezeCert, thawCert and revokeCert in
 * ICQZXCertRequestModelImpl all take this one type and pass it unchanged to their presenter calls.
 * Values are plain strings with no checks, so an unset field reads back as null.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UpdateCertStatusRequestData extends BaseRequestData {
    private String signCertSerial;
    private String encCertSerial;
    private String extend1;
    private String Extend2;
    private String Extend3;
    private String Extend4;
    private String Extend5;
    private String certType;
    /**
     * String.valueOf makes these the strings "10", "20" and "30". setCertType accepts any string,
     * and nothing in this class requires certType to be one of them.
     */
    public static final String CERT_LOGOUT = String.valueOf(10);
    public static final String CERT_FROZEN = String.valueOf(20);
    public static final String CERT_UNFREEZE = String.valueOf(30);
    public String getSignCertSerial() {
        return signCertSerial;
    }

    public void setSignCertSerial(String signCertSerial) {
        this.signCertSerial = signCertSerial;
    }

    public String getEncCertSerial() {
        return encCertSerial;
    }

    public void setEncCertSerial(String encCertSerial) {
        this.encCertSerial = encCertSerial;
    }

    public String getCertType() {
        return certType;
    }

    /**
     * The model methods do not set certType for the caller, so whatever is stored here is what
     * reaches the presenter, including null.
     */
    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return Extend2;
    }

    public void setExtend2(String extend2) {
        // The field Extend2 differs from the parameter only in case, so no this prefix is needed.
        // The setters of Extend3 to Extend5 work the same way.
        Extend2 = extend2;
    }

    public String getExtend3() {
        return Extend3;
    }

    public void setExtend3(String extend3) {
        Extend3 = extend3;
    }

    public String getExtend4() {
        return Extend4;
    }

    public void setExtend4(String extend4) {
        Extend4 = extend4;
    }

    public String getExtend5() {
        return Extend5;
    }

    public void setExtend5(String extend5) {
        Extend5 = extend5;
    }
}
