/*
 * Holds the fields of a certificate update that carries a p10 string. updateCertWithP10 in
 * ICQZXCertRequestModelImpl requires this type before calling the presenter. Besides the two
 * serials and the five extension strings, it keeps a start date and a month value, all as plain
 * strings with no checks or defaults.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UpdateCertWithP10RequestData extends BaseRequestData {
    private String signCertSerial;
    private String encCertSerial;
    /**
     * p10 is stored exactly as set, and this class performs no encoding or content check on it.
     */
    private String p10;
    private String extend1;
    private String Extend2;
    private String Extend3;
    private String Extend4;
    private String Extend5;
    private String startDate;
    /**
     * month is a String, so a caller holding a number must convert it first; for example, 12 is
     * passed as "12".
     */
    private String month;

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

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
