/*
 * Builds the signet requests: adding a signet with a name, signet data, type and remark;
 * cancelling a signet or making it the default by its code; fetching the signets of a type; and
 * checking the user's certificate status for this device. Each call carries the stored token, read
 * when the method runs. The model holds no cached list, so re-fetching after a change is up to the
 * caller.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISignetContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SignetModel implements ISignetContract.ISignetModel {
    @Override
    public Observable<BaseResponse> addSignet(String name, String signet, int type, String remark) {
        return RetrofitUtils.getRetrofit().create(Api.class).doAddSignet(SPUtil.get("TOKEN", String.class),
                name, signet, type, remark);
    }

    @Override
    public Observable<BaseResponse> cancelSignet(String code) {
        return RetrofitUtils.getRetrofit().create(Api.class).doCancelSignet(SPUtil.get("TOKEN", String.class), code);
    }

    @Override
    public Observable<SignetResponse> getSignet(String type) {
        // The third argument is always the fixed string "1", whatever type is passed, so only type
        // varies between calls.
        return RetrofitUtils.getRetrofit().create(Api.class).getSignet(
                SPUtil.get("TOKEN", String.class),
                type,
                "1"
        );
    }

    @Override
    public Observable<BaseResponse> setDefaultSignet(String code) {
        // Only the code identifies which signet becomes the default; no type or name is sent.
        return RetrofitUtils.getRetrofit().create(Api.class).setDeaultSignet(
                SPUtil.get("TOKEN",String.class),
                code
        );
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        // Builds the same one-field JSON body as the other models' certificate checks: deviceId
        // from DeviceUtil, posted as UTF-8 JSON.
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public void onDestroy() {

    }

}
