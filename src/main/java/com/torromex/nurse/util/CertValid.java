/*
 * Holds a validity window as two epoch-millisecond bounds and compares the current clock against
 * it. String bounds are parsed as "yyyy-MM-dd HH:mm:ss" in the Chinese locale; a parse failure is
 * logged and leaves the unparsed bounds null.
 */
package com.torromex.nurse.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 证书有效判定
 * 
 */
public class CertValid {

	private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	private Long notAfter;
	private Long notBefore;

	public CertValid(String notBefore, String notAfter) {
		try {
			this.notBefore = format.parse(notBefore).getTime();
			this.notAfter = format.parse(notAfter).getTime();
		} catch (Exception e) {
			cn.com.torromex.util.LogUtils.warn(e.toString(), e);
		}
	}

	public CertValid(Long notBefore, Long notAfter) {
		try {
			this.notBefore = notBefore;
			this.notAfter = notAfter;
		} catch (Exception e) {
			cn.com.torromex.util.LogUtils.warn(e.toString(), e);
		}
	}

	public CertValid(String cert) {
		throw new UnsupportedOperationException(">>CertValid() not implementation yet!");
	}

	public boolean isVolid() {
		// 计算过期时间是否有效
		long cur = System.currentTimeMillis();
		// Both bounds are exclusive; if either bound is null, unboxing throws
		// NullPointerException.
		return cur < notAfter && cur > notBefore;
	}

	public boolean isVolidAfter30Day() {
		long cur = System.currentTimeMillis();
		// True only when expiry lies in the future but within the next 30 days (2,592,000,000 ms),
		// i.e. the window is about to close.
		return notAfter < cur + 30L * 24 * 60 * 60 * 1000 && notAfter > cur;
	}

}
