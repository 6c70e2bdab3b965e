/*
 * Wraps the auto-sign endpoints: checking whether auto-sign is on (two variants), turning it off,
 * turning it on with credentials, and loading protocol texts by type. Every call except the two
 * protocol lookups sends the value stored under "TOKEN", and each Observable carries the server
 * reply without changes.
 */
package com.torromex.nurse.mvp.model;

import android.util.Base64;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.IAutoSignContract;

import io.reactivex.rxjava3.core.Observable;

import java.nio.charset.StandardCharsets;

public class AutoSignModel implements IAutoSignContract.IAutoSignModel {
    @Override
    public Observable<BooleanResponse> isAutoSign() {
        return RetrofitUtils.getRetrofit().create(Api.class).isAutoSign(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<AutoSignResponse> isAutoSignV2() {
        return RetrofitUtils.getRetrofit().create(Api.class).isAutoSignV2(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BooleanResponse> disableAutoSign() {
        return RetrofitUtils.getRetrofit().create(Api.class).disableAutoSign(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BooleanResponse> enableAutoSign(String account, String pwd) {
        // Only the account is Base64-encoded, from its UTF-8 bytes with NO_WRAP so no line breaks
        // are added; for example "abc" becomes "YWJj". The password is passed as given, and a null
        // account throws before any request is built.
        String bs = Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return RetrofitUtils.getRetrofit().create(Api.class).enableAutoSign(SPUtil.get("TOKEN", String.class), bs, pwd);
    }

    @Override
    public Observable<BooleanResponse> enableAutoSignV2(String account, String pwd, String phone, String code, int customer) {
        // The V2 call sends the account in plain form, unlike enableAutoSign, together with the
        // phone, code and customer value.
        return RetrofitUtils.getRetrofit().create(Api.class).enableAutoSignV2(SPUtil.get("TOKEN", String.class), account, pwd, phone, code, customer);
    }

    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String protocolType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(protocolType);
    }

    @Override
    public Observable<ProtocolResponse> getCommonProtocol(String protocolType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCommonProtocol(protocolType);
    }

    @Override
    public void onDestroy() {

    }
}
