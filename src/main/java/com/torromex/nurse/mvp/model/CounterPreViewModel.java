/*
 * Collects the network calls of the countersign preview: fetching and adding a signet, downloading
 * a file, reading the time, and a two-step signing exchange. getMeetToSign posts the meeting id,
 * certificate and files, and returns a CounterMeetSignResponse. Its nested SignFile type is what
 * addMeetToSign takes to submit the signatures. Every call reads the token stored under TOKEN in
 * SPUtil when invoked.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.entity.SignFiles;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CounterMeetSignResponse;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.ICounterPreViewContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class CounterPreViewModel implements ICounterPreViewContract.ICounterPreViewModel {
    @Override
    public Observable<BaseResponse> addSignet(String fileId, String fileName, int signetType, String color) {
        return RetrofitUtils.getRetrofit().create(Api.class).doAddSignet(SPUtil.get("TOKEN", String.class), fileId, fileName, signetType, color);
    }

    @Override
    public Observable<SignetResponse> getSignet(String fileName) {
        // The third argument is always the string 1; fileName is the only value the caller
        // supplies.
        return RetrofitUtils.getRetrofit().create(Api.class).getSignet(SPUtil.get("TOKEN", String.class), fileName, "1");
    }

    @Override
    public Observable<ResponseBody> getSignFile(String fileId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getSignFile(fileId, SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<StringResponse> getTime() {
        // A content type string goes first and the token second, the reverse of the token-first
        // order used by most calls here.
        return RetrofitUtils.getRetrofit().create(Api.class).getTime("application/x-www-form-urlencoded", SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<CounterMeetSignResponse> getMeetToSign(String meetId, String cert, List<SignFiles> fileList) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("meetingId", meetId);
        // JSON keys are meetingId, signCert and signFiles; fastjson serialises the SignFiles list
        // as an array.
        param.put("signCert", cert);
        param.put("signFiles", fileList);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCounterSign(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<BaseResponse> addMeetToSign(String meetId, List<CounterMeetSignResponse.SignFile> fileList) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("meetingId", meetId);
        param.put("signFiles", fileList);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).doCounterSign(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public void onDestroy() {

    }
}
