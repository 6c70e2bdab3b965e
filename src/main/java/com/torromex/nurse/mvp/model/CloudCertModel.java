/*
 * Wraps three certificate endpoints of Api as RxJava Observables: query, apply, and update
 * agreement. Each method reads the token stored under the key TOKEN in SPUtil when it is called,
 * and passes it first to a newly created Api proxy along with any arguments.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.CloudCertResponse;
import com.torromex.nurse.mvp.contract.ICloudCertContract;

import io.reactivex.rxjava3.core.Observable;

public class CloudCertModel implements ICloudCertContract.ICloudCertModel {
    @Override
    public Observable<CloudCertResponse> doQueryCloudCert() {
        return RetrofitUtils.getRetrofit().create(Api.class).getCloudCert(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<ApplyCertResponse> doApplyCloudCert() {
        return RetrofitUtils.getRetrofit().create(Api.class).doApplyCloudCert(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String certId, String isAgree, String reason) {
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdateAgree(SPUtil.get("TOKEN", String.class), certId, isAgree, reason);
    }

    @Override
    public void onDestroy() {

    }
}
