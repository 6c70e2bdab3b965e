/*
 * Runs the batch signing requests over a dedicated Retrofit instance built in the constructor,
 * which reuses the shared instance's base URL but has its own OkHttp client with 300-second
 * timeouts. Two parallel flows exist: source data (fetch all IDs, fetch BatchP7Response data for
 * chosen IDs, submit its P7Sign items) and inform data (the same with P1 signatures plus an
 * exclude value).
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import cn.com.torromex.http.OkHttp3Utils;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.factory.ResultConverter;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BatchIdResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.mvp.contract.IBatchSignSContract;
import com.torromex.nurse.util.UiConfigUtil;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class BatchSignSModel implements IBatchSignSContract.IBatchSignSModel {
    /**
     * Set only in the constructor and cleared in onDestroy; every request method dereferences it,
     * so a call after onDestroy throws NullPointerException.
     */
    private Retrofit retrofit;
    public BatchSignSModel(){
        // Logs full request and response headers and bodies through LogUtils under the tag
        // "Retrofit".
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtils.info("Retrofit", message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        Retrofit from = RetrofitUtils.getRetrofit();
        retrofit = new Retrofit.Builder()
                .baseUrl(from.baseUrl())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ResultConverter.create())
                .client(new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS).writeTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                        .addInterceptor(chain -> {
                            Request original = chain.request();
                            // Requests are immutable, so a copy is built with both headers added;
                            // addHeader appends a value instead of replacing one.
                            Request request = original.newBuilder()
                                    .addHeader("User-Agent", OkHttp3Utils.toCheck(OkHttp3Utils.getMobileInfo()))
                                    .addHeader("appVersion", OkHttp3Utils.getVersion()).build();
                            return chain.proceed(request);
                        })
                        .addInterceptor(logging)
                        .sslSocketFactory(OkHttp3Utils.getSSLSocketFactory(), Platform.get().platformTrustManager())
                        .build()).build();

    }

    @Override
    public void onDestroy() {
        retrofit=null;
    }

    @Override
    public Observable<BatchIdResponse> getSourceDataIds() {
        return retrofit.create(Api.class).getSoureDataIds(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BatchP7Response> getBatchP7Sign(List<String> dataIds) {
        // The chosen IDs go as one comma-joined value, so ["7","9"] becomes "7,9".
        return retrofit.create(Api.class).getBatchOriginalSign(SPUtil.get("TOKEN", String.class), TextUtils.join(",", dataIds));
    }

    @Override
    public Observable<BaseResponse> batchP7Sign(String entityId,List<BatchP7Response.P7Sign> signs) {
        BatchP7Response.Original original = new BatchP7Response.Original();
        original.setData(signs);
        // The entityId argument is sent only under the new certificate standard; otherwise an
        // empty string replaces it.
        original.setEntityId(UiConfigUtil.isCertNewStandard()?entityId:"");
        // The body is the Original wrapper serialized by fastjson from its properties, holding the
        // signs list and the entity ID.
        RequestBody body = RequestBody.create(JSON.toJSONString(original), MediaType.parse("application/json;charset=UTF-8"));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtils.info("Retrofit", message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return retrofit.create(Api.class).batchSignSoureData(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<BatchIdResponse> getInformDataIds() {
        return retrofit.create(Api.class).getInformDataIds(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BatchP1Response> getBatchP1Sign(String exclude,List<String> dataIds) {
        // exclude is forwarded unchanged ahead of the comma-joined IDs; the source-data flow has
        // no such argument.
        return retrofit.create(Api.class).getBatchInformSign(SPUtil.get("TOKEN", String.class), exclude,
                TextUtils.join(",", dataIds));
    }

    @Override
    public Observable<BaseResponse> batchP1Sign(String entityId,List<BatchP1Response.P1Sign> signs) {
        BatchP1Response.Original original = new BatchP1Response.Original();
        original.setData(signs);
        // Same entityId rule as batchP7Sign: empty unless the new certificate standard is on.
        original.setEntityId(UiConfigUtil.isCertNewStandard()?entityId:"");
        RequestBody body = RequestBody.create(JSON.toJSONString(original), MediaType.parse("application/json;charset=UTF-8"));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtils.info("Retrofit", message));
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return retrofit.create(Api.class).batchInformData(SPUtil.get("TOKEN", String.class), body);
    }
}
