/*
 * Network layer for the document detail screen. It loads the document's details and PDF, fetches
 * data by id and source, submits signed data, checks a location and queries or starts certificate
 * signing. The methods are stateless wrappers over the Api service: each reads the TOKEN value at
 * call time and returns a cold Observable. The certificate methods build JSON bodies in code,
 * while the rest pass their strings straight through as Api arguments.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IInformDetailsContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class InformDetailsModel implements IInformDetailsContract.IInformDetailsModel{
    @Override
    public Observable<InformDetailResponse> getInformDetail(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformDetail(SPUtil.get("TOKEN",String.class),id);
    }

    @Override
    public Observable<ResponseBody> getPdf(String id) {
        // Arguments go in the order id then token, the reverse of the other calls, to match
        // getPdfFile's parameters. The raw ResponseBody is returned, so the caller reads the PDF
        // bytes itself.
        return RetrofitUtils.getRetrofit().create(Api.class).getPdfFile(id,SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<StringResponse> getInformSign(String id, String source) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformSign(SPUtil.get("TOKEN",String.class),id,source);
    }

    @Override
    public Observable<BaseResponse> doInformSign(String id, String signedData) {
        // Same endpoint as HomeModel.doConsentSign; both post an id with its signedData.
        return RetrofitUtils.getRetrofit().create(Api.class).signInformData(SPUtil.get("TOKEN",String.class),id,signedData);
    }

    @Override
    public Observable<InformSignDetailRes> getInformDetailInfo(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformDetailInfo(SPUtil.get("TOKEN",String.class),id);
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String location) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN",String.class),location);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        // Same one-field JSON body as the other models' fetchUserCertStatus.
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(String dataId,int envType) {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        // Uses the key dataId, where HomeModel sends qrCode to the same fetchCertSignUrl endpoint,
        // for example {deviceId, dataId:"42", envType:0}.
        objectMap.put("dataId", dataId);
        objectMap.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(String dataIds,int envType) {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        // dataIds is a single string, not a list, so any joining of several ids must be done by
        // the caller before this call.
        objectMap.put("dataIds", dataIds);
        objectMap.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public void onDestroy() {

    }
}
