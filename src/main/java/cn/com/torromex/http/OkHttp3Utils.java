/*
 * Builds the shared OkHttp client and the values its first interceptor puts on every request. That
 * interceptor sends the URL through redirect, which reads the COMMON_SERVER preference. It sets
 * User-Agent from getMobileInfo passed through toCheck, and appVersion from getVersion.
 * SafeLogInterceptor and the logging interceptor run after it, so they see the rewritten request.
 * getSSLSocketFactory builds a TLS socket factory backed by the platform trust manager.
 */
package cn.com.torromex.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.com.torromex.BaseService;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 客户端：统一的 User-Agent/appVersion 请求头、按请求控制的日志（SafeLogInterceptor）
 */
public class OkHttp3Utils {
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * 设置项：公共服务地址（如 http://127.0.0.1:8080/）。设置后，代码里写死的公共服务（api/common/）
     * 和升级文件（pc.txt）的请求改发到这个服务器，路径不变
     */
    public static final String COMMON_SERVER = "COMMON_SERVER";

    /**
     * 共用客户端。HTTPS 证书按系统信任库校验（OkHttp 默认）
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        // Log lines go to LogUtils under the tag Retrofit; the level is left to
        // SafeLogInterceptor.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtils.info("Retrofit", message));
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .url(redirect(chain.request().url().toString()))
                            .header("User-Agent", toCheck(getMobileInfo()))
                            .header("appVersion", getVersion())
                            .build();
                    return chain.proceed(request);
                })
                // SafeLogInterceptor 先按 LOG_LEVEL 头设置级别，再由 logging 打印
                .addInterceptor(new SafeLogInterceptor(logging))
                .addInterceptor(logging)
                .build();
    }

    /**
     * 按 COMMON_SERVER 设置改写公共服务和升级文件的地址，其他地址原样返回
     */
    public static String redirect(String url) {
        String server = SPUtil.get(COMMON_SERVER, String.class);
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl base = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        // An empty or unparseable setting, or an unparseable request URL, leaves the URL
        // unchanged.
        if (httpUrl == null || base == null) {
            return url;
        }
        String path = httpUrl.encodedPath();
        if (!path.startsWith("/api/common/") && !path.endsWith("/pc.txt")) {
            return url;
        }
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * 手机信息，如 "Xiaomi 2201123C; Android 13"
     */
    public static String getMobileInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }

    /**
     * 请求头只能是可见 ASCII（和 Tab），其他字符转成 \\uXXXX
     */
    public static String toCheck(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Tab and 0x20 to 0x7E pass through. Every other char, including newlines and CJK,
            // becomes a backslash, a u and four lowercase hex digits, so é (0xE9) becomes
            // backslash u00e9.
            if (c == '\t' || (c >= 0x20 && c < 0x7f)) {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * 应用版本名（versionName），取不到时为空串
     */
    public static String getVersion() {
        Context context = BaseService.getInstance().getContext();
        // Without a context there is no package to query, so the header gets an empty value
        // instead of failing the request.
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * TLS，信任系统证书（Platform.get().platformTrustManager()）
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{Platform.get().platformTrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
