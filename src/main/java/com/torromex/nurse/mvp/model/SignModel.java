/*
 * Builds multipart form fields from the method arguments, reads the stored login token, and
 * returns the API observables for the sign screen: listing source data, loading document types,
 * fetching signature originals in bulk, and submitting one or many signatures. Every form field
 * shares the mMediaType field, which onDestroy clears. Batch signing is the exception: it sends
 * one JSON body with its own media type. Each method looks up the token again on every call, so
 * the value stored at that moment is sent.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchOriginalResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.contract.ISignContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 签收一级列表界面网络请求实现
 */
public class SignModel implements ISignContract.ISignModel {

    /**
     * Used as the content type for every form part in this class. The JSON body in
     * batchSignSourceData does not use it.
     */
    MediaType mMediaType = MediaType.parse("multipart/form-data");

    @Override
    public void onDestroy() {
        this.mMediaType =null;
    }

    /**
     * 获取文件列表
     * @param page_num
     * @param page_size
     * @param sign_type
     * @param start_time
     * @param end_time
     * @param source_type
     * @return
     */
    @Override
    public Observable<SourceDataResponse> getSourceData(int page_num, int page_size, int sign_type, String start_time, String end_time,int source_type) {
        RequestBody pageNum = RequestBody.create(mMediaType, String.valueOf(page_num));
        RequestBody pageSize = RequestBody.create(mMediaType, String.valueOf(page_size));
        RequestBody signType = RequestBody.create(mMediaType, String.valueOf(sign_type));
        RequestBody sourceType = RequestBody.create(mMediaType, String.valueOf(source_type));
        // The time bounds are optional. A null or empty string leaves its part null, and that null
        // decides which endpoint is used below.
        RequestBody startTime = null;
        RequestBody endTime = null;
        if (!TextUtils.isEmpty(start_time)){
            startTime = RequestBody.create(mMediaType, start_time);
        }
        if (!TextUtils.isEmpty(end_time)){
            endTime= RequestBody.create(mMediaType, end_time);
        }
        // The token is read from preferences under the key "TOKEN" on every call rather than
        // cached.
        String token = SPUtil.get("TOKEN", String.class);
        // Picks one of four endpoints by which bounds are present. Both present goes to
        // getSoureData4, only the end goes to getSoureData3, only the start goes to getSoureData2,
        // and neither goes to getSoureData1. For example, start_time "" with a non-empty end_time
        // goes to getSoureData3.
        if (startTime != null && endTime != null){
            return RetrofitUtils.getRetrofit()
                    .create(Api.class)
                    .getSoureData4(token, pageNum, pageSize, signType, sourceType, startTime, endTime);
        }else if (endTime != null){
            return RetrofitUtils.getRetrofit()
                    .create(Api.class)
                    .getSoureData3(token, pageNum, pageSize, signType, sourceType, endTime);
        }else if (startTime != null){
            return RetrofitUtils.getRetrofit()
                    .create(Api.class)
                    .getSoureData2(token, pageNum, pageSize, signType, sourceType, startTime);
        }

        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getSoureData1(token, pageNum, pageSize, signType, sourceType);
    }

    /**
     * 获取文件类型
     * @return
     */
    @Override
    public Observable<DocTypeResponse> getDocType() {
        String token = SPUtil.get("TOKEN", String.class);

        return RetrofitUtils
                .getRetrofit()
                .create(Api.class)
                .getDocType(token);
    }

    /***
     * 批量获取签名原文
     * @param ids
     * @return
     */
    @Override
    public Observable<BatchOriginalResponse> getBatchOriginalSign(List<String> ids){

        // The ids are joined with a comma after each one, so ["a","b"] becomes "a,b," with a
        // trailing comma. An empty list sends an empty string.
        StringBuilder sb = new StringBuilder();

        for(String temp : ids){
            sb.append(temp);
            sb.append(",");
        }

        RequestBody id = RequestBody.create(mMediaType, sb.toString());

        String token = SPUtil.get("TOKEN", String.class);

        return RetrofitUtils
                .getRetrofit()
                .create(Api.class)
                .getBatchOriginal(token, id);
    }

    /**
     * 上传签名信息
     * @param id
     * @param sign_value
     * @return
     */
    @Override
    public Observable<BaseResponse> signSourceData(String id, String sign_value){

        // Both values are sent as text form parts alongside the token.
        RequestBody sourceId = RequestBody.create(mMediaType, id);
        RequestBody signValue = RequestBody.create(mMediaType, sign_value);

        String token = SPUtil.get("TOKEN", String.class);

        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .signSoureData(token, sourceId, signValue);
    }

    /***
     * 批量签名
     * @param signs
     * @return
     */
    @Override
    public Observable<BaseResponse> batchSignSourceData(List<BatchOriginalResponse.OriginalSign> signs){
        // The list is wrapped in an Original under its data field, so the server receives one JSON
        // object rather than a bare array.
        BatchOriginalResponse.Original original = new BatchOriginalResponse.Original();
        original.setData(signs);

        // This body uses its own application/json UTF-8 type instead of mMediaType.
        RequestBody sign = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(original));

        String token = SPUtil.get("TOKEN", String.class);

        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .batchSignSoureData(token, sign);
    }

}
