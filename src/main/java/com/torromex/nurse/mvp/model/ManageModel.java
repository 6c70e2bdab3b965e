/*
 * Network calls for the management screen. It asks whether auto-signing is on in two forms
 * (isAutoSign yields a BooleanResponse, isAutoSignV2 an AutoSignResponse), reads the user's
 * certificate status for this device, and fetches the CcPwd auth URL and status. Each method
 * builds the Api service anew, attaches the TOKEN value read at call time and returns a cold
 * Observable, and nothing is kept between calls.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IManageContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ManageModel implements IManageContract.IManageModel{

    @Override
    public Observable<BooleanResponse> isAutoSign() {
        return RetrofitUtils.getRetrofit().create(Api.class).isAutoSign(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<AutoSignResponse> isAutoSignV2() {
        return RetrofitUtils.getRetrofit().create(Api.class).isAutoSignV2(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        // Same one-field JSON body as the other models' fetchUserCertStatus: {"deviceId": ...}
        // sent as UTF-8 application/json.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> getCcPwdAuthUrl() {
        // Both CcPwd calls send only the token, with no body or device id.
        return RetrofitUtils.getRetrofit().create(Api.class).getCcPwdAuthUrl(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<AuthStatusResponse> queryCcPwdAuthStatus() {
        return RetrofitUtils.getRetrofit().create(Api.class).queryCcPwdAuthStatus(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public void onDestroy() {

    }
}
