/*
 * Pairs one view callback with two model calls: getNurseProtocol and getCommonProtocol both emit
 * ProtocolResponse and both report through the single getProtocolResult, so the view cannot tell
 * which call answered.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ProtocolResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Protocol Contract
 */
public interface IProtocolContract extends IContract {

    interface IProtocolView extends IView {
        void getProtocolResult(ProtocolResponse response);
    }

    interface IProtocolModel extends IModel {
        Observable<ProtocolResponse> getNurseProtocol(String methodFlag);
        Observable<ProtocolResponse> getCommonProtocol(String methodFlag);
    }

}
