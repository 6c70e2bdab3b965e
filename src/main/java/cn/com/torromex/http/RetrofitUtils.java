/*
 * Holds one shared Retrofit built from a stored base URL, plus a shared OkHttpClient from
 * OkHttp3Utils that every Retrofit built here uses. The shared instance is built lazily and
 * cached. The stored domain is read only when that instance is built, so setDomain alone leaves an
 * existing instance unchanged, and changeDomain is the way to switch it.
 */
package cn.com.torromex.http;

import cn.com.torromex.http.factory.ResultConverter;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * RetrofitUtils
 */
public abstract class RetrofitUtils {
    private static Retrofit mRetrofit;
    private static OkHttpClient mOkHttpClient;
    private static String DOMAIN = "";

    /**
     * 设置Domain
     *
     * @param domain String
     */
    public static void setDomain(String domain) {
        DOMAIN = domain;
    }


    /**
     * 获取Retrofit
     *
     * @return Retrofit
     */
    public static Retrofit getRetrofit() {
        // The class lock ensures that concurrent first calls build the client and the Retrofit
        // only once.
        synchronized (RetrofitUtils.class) {
            if (mOkHttpClient == null) {
                mOkHttpClient = OkHttp3Utils.getUnsafeOkHttpClient();
            }
            if (mRetrofit == null) {
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(DOMAIN)
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .addConverterFactory(ResultConverter.create())
                        .client(mOkHttpClient)
                        .build();
            }
        }
        return mRetrofit;
    }

    /**
     * 改变Domain
     *
     * @param domain String
     */
    public static void changeDomain(String domain) {
        // Dropping the cached instance makes the following getRetrofit call rebuild it with the
        // new domain.
        if (mRetrofit != null) {
            mRetrofit = null;
        }
        setDomain(domain);
        getRetrofit();
    }

    /**
     * 获取Retrofit
     *
     * @return Retrofit
     */
    public static Retrofit getNewRetrofit(String domain) {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttp3Utils.getUnsafeOkHttpClient();
        }
        // Builds a fresh Retrofit on every call and does not cache it, leaving the shared instance
        // and DOMAIN untouched.
        return new Retrofit.Builder()
                .baseUrl(domain)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ResultConverter.create())
                .client(mOkHttpClient)
                .build();
    }
}
