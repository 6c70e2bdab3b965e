/*
 * Network calls for the user's own page: avatar upload, certificate lookup, logout, certificate
 * status and the URLs of two certificate-list pages. Each returns a cold Observable from the
 * shared Retrofit Api service and reads the TOKEN value at call time. doQueryCert repeats
 * MainModel.getCert's choice between EncryptUtil and DeviceUtil ids, while the JSON-body calls
 * always use DeviceUtil's id.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IMineContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MineModel implements IMineContract.IMineModel{
    @Override
    public Observable<BaseResponse> doUploadAvatar(String oss, String fileId) {
        // Both strings become RequestBody parts typed multipart/form-data and are passed beside
        // the token. Only the oss value and the file id are sent; no file bytes are uploaded here.
        RequestBody ossBoby = RequestBody.create(oss, MediaType.parse("multipart/form-data"));
        RequestBody idBoby = RequestBody.create(fileId, MediaType.parse("multipart/form-data"));
        return RetrofitUtils.getRetrofit().create(Api.class).doUploadAvatar(SPUtil.get("TOKEN",String.class),ossBoby,idBoby);
    }

    @Override
    public Observable<CertResponse> doQueryCert() {
        String did;
        // EncryptUtil's id is used only when the value under the Config.getDID() key and
        // Config.getLDID() are both empty; otherwise DeviceUtil's id is sent.
        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) &&
                TextUtils.isEmpty(Config.getLDID())) {
            did = EncryptUtil.getDeviceID();
        } else {
            did = DeviceUtil.getDeviceID();
        }
        return RetrofitUtils.getRetrofit().create(Api.class).doQueryCert(SPUtil.get("TOKEN",String.class), did);
    }

    @Override
    public Observable<BooleanResponse> doLogout() {
        // Sends only the token; no stored value is cleared here.
        return RetrofitUtils.getRetrofit().create(Api.class).doLogout(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> fetchCertListPageUrl() {
        // Builds the same {"deviceId": ...} JSON body as fetchUserCertStatus, but posts it to
        // fetchCertListPageUrl.
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertListPageUrl(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> fetchCloudCertListPageUrl() {
        // Unlike fetchCertListPageUrl, this call sends no body or device id, only the token.
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCloudCertListPageUrl(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public void onDestroy() {

    }
}
