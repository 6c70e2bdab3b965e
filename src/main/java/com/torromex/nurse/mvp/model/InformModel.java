/*
 * Backs the form list screen. It pages through forms, downloads voice recordings and runs batch
 * signing in two steps: getBatchP1Sign fetches the items, then batchP1Sign posts the signed list.
 * Api calls go through the shared Retrofit instance, with the TOKEN value read on each call. Voice
 * data is fetched with a plain HttpURLConnection instead of Retrofit.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IInformContract;

import io.reactivex.rxjava3.core.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class InformModel implements IInformContract.IInformModel{
    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<InformResponse> getInformData(int pageNum, String orderType, int pageSize, int informStatus, String informId, int dataStatus) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformData(SPUtil.get("TOKEN",String.class),pageNum,orderType,pageSize,informStatus,informId,dataStatus);
    }

    @Override
    public Observable<byte[]> downloadVoice(String url) {
        // download runs when the Observable is subscribed and blocks that thread for up to the two
        // 15-second timeouts, so the caller has to subscribe off the Android main thread, which
        // forbids network access. If download returns null, RxJava 3's map does not accept it, and
        // the stream ends with a NullPointerException error instead of an item.
        return Observable.just(url).map(this::download);
    }

    @Override
    public Observable<BatchP1Response> getBatchP1Sign(String informId, List<String> itemIds) {
        // Item ids are sent as one comma-joined string: ["a","b","c"] becomes "a,b,c", and an
        // empty list becomes an empty string.
        return RetrofitUtils.getRetrofit().create(Api.class).getBatchInformSign(SPUtil.get("TOKEN",String.class),informId,TextUtils.join(",", itemIds));
    }

    @Override
    public Observable<BaseResponse> batchP1Sign(List<BatchP1Response.P1Sign> dataList) {
        // The list is wrapped in an Original object, so the JSON body is an object holding the
        // list rather than a bare array.
        BatchP1Response.Original original = new BatchP1Response.Original();
        original.setData(dataList);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(original), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).batchInformData(SPUtil.get("TOKEN",String.class),requestBody);
    }

    /**
     * Returns the whole response body as bytes only for HTTP 200. Any other status, or any
     * exception (a timeout, a malformed URL, an I/O failure), yields null, and the exception is
     * only printed.
     */
    private byte[] download(String url) {
        byte[] result = null;
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            // 15000 ms for connecting and 15000 ms for each wait on a read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Caching is off, so each call reads the bytes from the server.
            conn.setUseCaches(false);
            //连接服务器
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies in 1 KB chunks until read returns -1 at end of stream. For example, a
                // 2,500-byte body takes three reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                result = baos.toByteArray();
                baos.close();
                input.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String location) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN",String.class),location);
    }

    @Override
    public void onDestroy() {

    }
}
