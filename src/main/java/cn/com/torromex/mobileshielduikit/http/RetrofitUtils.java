/*
 * Holds one shared OkHttp client and a lazily built shared Retrofit whose base URL is the domain
 * given to setDomain. getNewRetrofit builds a separate Retrofit for another base URL on the same
 * client. Both use the RxJava3 call adapter and ResultConverter, so Api methods return Observables
 * and bodies go through that converter.
 */
package cn.com.torromex.mobileshielduikit.http;

import cn.com.torromex.http.OkHttp3Utils;

import cn.com.torromex.mobileshielduikit.http.factory.ResultConverter;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * HTTP工具类
 */
public abstract class RetrofitUtils {
    private static Retrofit mRetrofit;
    private static OkHttpClient mOkHttpClient;
    /**
     * Read only when the shared Retrofit is first built, so setDomain must come before the first
     * getRetrofit; later changes do not reach the cached instance.
     */
    private static String DOMAIN = "";

    public static void setDomain(String domain) {
        DOMAIN = domain;
    }

    public static Retrofit getRetrofit() {
        synchronized (RetrofitUtils.class) {
            if (mOkHttpClient == null) {
                mOkHttpClient = OkHttp3Utils.getUnsafeOkHttpClient();
            }
            if (mRetrofit == null) {
                // Retrofit requires the base URL to end with a slash, and the Api paths are
                // appended after it.
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(DOMAIN)
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .addConverterFactory(ResultConverter.create())
                        .client(mOkHttpClient).build();
            }
        }
        return mRetrofit;
    }

    /**
     * 适配地址非统一的接口产生的retrofit
     */
    public static Retrofit getNewRetrofit(String baseUrl) {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttp3Utils.getUnsafeOkHttpClient();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ResultConverter.create())
                .client(mOkHttpClient).build();
    }
}
