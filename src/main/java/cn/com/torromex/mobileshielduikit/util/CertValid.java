/*
 * Holds a certificate validity window as epoch milliseconds and checks the current time against
 * it. The window is built either from two yyyy-MM-dd HH:mm:ss strings or from two millisecond
 * values.
 */
package cn.com.torromex.mobileshielduikit.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CertValid {

    /**
     * No time zone is set, so strings are read in the device's default zone.
     */
    private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private Long notBefore;
    private Long notAfter;

    public CertValid(String notBefore, String notAfter) {
        try {
            // A string that fails to parse is only logged, and the fields stay unset.
            this.notBefore = CertValid.format.parse(notBefore).getTime();
            this.notAfter = CertValid.format.parse(notAfter).getTime();
        } catch (Exception e) {
            LogUtils.warn(e.toString(), e);
        }
    }

    public CertValid(Long notBefore, Long notAfter) {
        try {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        } catch (Exception e) {
            LogUtils.warn(e.toString(), e);
        }
    }

    public CertValid(String value) {
        // Always throws; this form cannot be constructed.
        throw new UnsupportedOperationException(">>CertValid() not implementation yet!");
    }

    public boolean isVolid() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive, so exactly notBefore or notAfter counts as not valid.
        return now < this.notAfter && now > this.notBefore;
    }

    public boolean isVolidAfter30Day() {
        long now = System.currentTimeMillis();
        // The L suffixes keep this in long: 30 days is 2,592,000,000 ms, above the int maximum of
        // 2,147,483,647.
        long after30Day = now + 30L * 24L * 60L * 60L * 1000L;
        // True only when the certificate has not expired yet but will expire within the next 30
        // days.
        return notAfter > now && notAfter < after30Day;
    }

}
