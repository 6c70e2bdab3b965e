/*
 * Builds the destroy-user request from the stored token alone, read from SPUtil when doDestroyUser
 * runs; no other input or state is involved.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.mvp.contract.ISecurityContract;

import io.reactivex.rxjava3.core.Observable;

public class SecurityModel implements ISecurityContract.ISecurityModel {
    @Override
    public Observable<BooleanResponse> doDestroyUser() {
        return RetrofitUtils.getRetrofit().create(Api.class).destroyUser(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public void onDestroy() {

    }
}
