/*
 * Holds a certificate's validity window as epoch milliseconds and tests it against the system
 * clock. Bounds arrive as "yyyy-MM-dd HH:mm:ss" strings or as millisecond values, and both checks
 * read the fields on each call.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 证书有效期检查
 *
 */
public class CertValid {


    private final static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private Long notBefore;
    private Long notAfter;

    public CertValid(String notBefore, String notAfter) {
        super();
        try {
            // If parsing fails, the warning is logged and any bound not yet assigned stays null.
            this.notBefore = format.parse(notBefore).getTime();
            this.notAfter = format.parse(notAfter).getTime();
        } catch (Exception e) {
            LogUtils.warn(e.toString(), e);
        }
    }

    public CertValid(Long notBefore, Long notAfter) {
        super();
        try {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        } catch (Exception e) {
            LogUtils.warn(e.toString(), e);
        }
    }

    public CertValid(String cert) {
        throw new UnsupportedOperationException(">>CertValid() not implementation yet!");
    }

    public boolean isVolid() {
        long now = System.currentTimeMillis();
        return now < this.notAfter && now > this.notBefore;
    }

    public boolean isVolidAfter30Day() {
        long now = System.currentTimeMillis();
        // True only while the certificate is not expired and its end is less than 30 days
        // (2,592,000,000 ms) away; notBefore is not checked.
        return this.notAfter < (now + 1000L * 60 * 60 * 24 * 30) && this.notAfter > now;
    }


}
