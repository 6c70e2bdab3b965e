/*
 * Builds the two real-name verification requests, one for face-check parameters and one for their
 * result, each carrying the stored token plus the given name and ID card number.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.contract.IRealNameContract;

import io.reactivex.rxjava3.core.Observable;

public class RealNameModel implements IRealNameContract.IRealNameModel {
    @Override
    public Observable<FaceParamResponse> getFaceParam(String name, String idCard) {
        // The token is read from SPUtil when this method runs, not when the Observable is
        // subscribed, so the Observable keeps whatever value was stored at that moment.
        return RetrofitUtils.getRetrofit().create(Api.class).getFaceParam(SPUtil.get("TOKEN", String.class), name, idCard);
    }

    @Override
    public Observable<BaseResponse> getFaceResult(String name, String idCard) {
        return RetrofitUtils.getRetrofit().create(Api.class).getFaceResult( SPUtil.get("TOKEN", String.class), name, idCard);
    }

    @Override
    public void onDestroy() {

    }
}
