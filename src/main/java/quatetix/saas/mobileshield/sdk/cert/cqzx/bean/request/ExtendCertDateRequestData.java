/*
 * Holds the fields of a request to extend a certificate's validity. delayCert in
 * ICQZXCertRequestModelImpl accepts only this type and passes it to the presenter. Every value,
 * including the two dates, is a plain string that is stored and returned as given, with no
 * parsing, format check or default, so an unset field reads back as null.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class ExtendCertDateRequestData extends BaseRequestData {
    private String signCertSerial;
    private String encCertSerial;
    private String extend1;
    private String Extend2;
    private String Extend3;
    private String Extend4;
    private String Extend5;
    /**
     * startDate and endDate keep whatever text the caller sets, and this class enforces no date
     * format or ordering between them.
     */
    private String startDate;
    private String endDate;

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

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return Extend2;
    }

    /**
     * The field Extend2 differs from the parameter only in case, so the assignment needs no this
     * prefix. The same holds for the setters of Extend3 to Extend5.
     */
    public void setExtend2(String extend2) {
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
