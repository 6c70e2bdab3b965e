/*
 * Implements the authorized-signing detail model: each method builds a Retrofit call on Api, reads
 * the SPUtil "TOKEN" value per call and returns the Observable unsubscribed. Plain lookups and
 * signing calls forward their string arguments directly. The certificate status, signing URL and
 * signing status calls instead post a fastjson body built from an ArrayMap that always holds the
 * device id and, where needed, the record id and envType. getPdf alone returns a raw ResponseBody
 * instead of a parsed response.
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
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IAuthSignDetailsContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class AuthSignDetailsModel implements IAuthSignDetailsContract.IAuthSignDetailsModel {
    @Override
    public Observable<DetailResponse> getSourceDetail(String dataId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureDataDetail(SPUtil.get("TOKEN", String.class), dataId);
    }

    @Override
    public Observable<InformDetailResponse> getPDFDetail(String dataId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformDetail(SPUtil.get("TOKEN", String.class), dataId);
    }

    @Override
    public Observable<ResponseBody> getPdf(String dataId) {
        // Argument order differs from the other calls here: dataId comes first and the token
        // second.
        return RetrofitUtils.getRetrofit().create(Api.class).getPdfFile(dataId, SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<StringResponse> getOriginalSign(String dataId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getOriginalSign(SPUtil.get("TOKEN", String.class), dataId);
    }

    @Override
    public Observable<BaseResponse> doSignSourceData(String dataId, String sign, String doctorid) {
        // doSignSourceData, getConsentSign and doConsentSign all pass the literal "1" between sign
        // and doctorid, so callers cannot vary that value.
        return RetrofitUtils.getRetrofit().create(Api.class).signSoureData(SPUtil.get("TOKEN", String.class), dataId, sign, "1", doctorid);
    }

    @Override
    public Observable<StringResponse> getConsentSign(String dataId, String sign, String doctorid) {
        // Shares its argument list with doConsentSign but goes to getInformSign and yields a
        // StringResponse instead of a BaseResponse.
        return RetrofitUtils.getRetrofit().create(Api.class).getInformSign(SPUtil.get("TOKEN", String.class), dataId, sign, "1", doctorid);
    }

    @Override
    public Observable<BaseResponse> doConsentSign(String dataId, String sign, String doctorid) {
        return RetrofitUtils.getRetrofit().create(Api.class).signInformData(SPUtil.get("TOKEN", String.class), dataId, sign, "1", doctorid);
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String location) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN", String.class), location);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(String dataId, int certType) {
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        // For dataId "42" and certType 2, the body holds deviceId, "dataId":"42" and "envType":2,
        // with the int sent as a JSON number.
        deviceMap.put("dataId", dataId);
        deviceMap.put("envType", certType);
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(String dataId, int certType) {
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        // The same single id goes under the key "dataIds" here, not "dataId" as in getCertSignUrl,
        // so the two requests name the record differently.
        deviceMap.put("dataIds", dataId);
        deviceMap.put("envType", certType);
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN", String.class), body);
    }

    /**
     * Holds no fields, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }
}
