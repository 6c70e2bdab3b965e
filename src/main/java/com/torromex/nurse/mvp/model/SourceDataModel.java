/*
 * Serves the source data list screen. getSourceData picks one of four Retrofit endpoints depending
 * on which optional filters are present. Batch signing takes two steps: a comma-joined id lookup,
 * then a JSON submission of the signatures. Each call reads the token under TOKEN, and form parts
 * share the media type field that onDestroy clears.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import com.torromex.nurse.http.RetrofitUtils;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.contract.ISourceDataContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SourceDataModel implements ISourceDataContract.ISourceDataModel {

    MediaType mMediaType = MediaType.parse("multipart/form-data");

    public void onDestroy() {
        this.mMediaType = null;
    }

    @Override
    public Observable<SourceDataResponse> getSourceData(int type, int pageNum, int pageSize, String userId, String userName,int idcardType) {
        // Type, page number, page size and idcardType are always sent, with idcardType carried in
        // cpageSize1.
        RequestBody atype = RequestBody.create(String.valueOf(type), mMediaType);
        RequestBody cpageNum = RequestBody.create(String.valueOf(pageNum), mMediaType);
        RequestBody cpageSize = RequestBody.create(String.valueOf(pageSize), mMediaType);
        RequestBody cpageSize1 = RequestBody.create(String.valueOf(idcardType), mMediaType);
        // The user id and name parts exist only for non-empty strings; TextUtils.isEmpty treats
        // null and "" alike, so either one leaves the part null.
        RequestBody cuserId = null;
        if(!TextUtils.isEmpty(userId)) {
            cuserId = RequestBody.create(userId, mMediaType);
        }
        RequestBody cuserName = null;
        if(!TextUtils.isEmpty(userName)) {
            cuserName = RequestBody.create(userName, mMediaType);
        }
        String token = SPUtil.get("TOKEN", String.class);
        // The most specific endpoint wins: both filters go to getSoureData4, only the name to 3,
        // only the id to 2, and neither to 1. For example, userId "" with userName "abc" leaves
        // only cuserName set and reaches getSoureData3.
        if (cuserId!=null&&cuserName!=null){
            return RetrofitUtils.getRetrofit().create(Api.class).getSoureData4(token, atype,cpageNum,cpageSize,cpageSize1, cuserId,cuserName);
        }
        if (cuserName!=null){
            return RetrofitUtils.getRetrofit().create(Api.class).getSoureData3(token, atype,cpageNum,cpageSize,cpageSize1, cuserName);
        }
        if (cuserId!=null){
            return RetrofitUtils.getRetrofit().create(Api.class).getSoureData2(token, atype,cpageNum,cpageSize,cpageSize1, cuserId);
        }
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureData1(token, atype,cpageNum,cpageSize,cpageSize1);
    }

    @Override
    public Observable<BatchP7Response> getBatchP7Sign(List<String> ids) {
        // Each id is followed by a comma, so ["7","9"] is sent as "7,9,".
        StringBuilder sb=new StringBuilder();
        for (String id:ids){
            sb.append(id).append(",");
        }
        RequestBody requestBody = RequestBody.create(sb.toString(), mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getBatchOriginalSign(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<BaseResponse> batchP7Sign(List<BatchP7Response.P7Sign> signList) {
        // The signatures are wrapped in an Original object and serialised by fastjson into a UTF-8
        // JSON body instead of a form part.
        BatchP7Response.Original original=new BatchP7Response.Original();
        original.setData(signList);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(original), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).batchSignSoureData(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<DocTypeResponse> getDocType() {
        return RetrofitUtils.getRetrofit().create(Api.class).getDocType(SPUtil.get("TOKEN", String.class));
    }


}
