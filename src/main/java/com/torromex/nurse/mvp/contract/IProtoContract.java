/*
 * Declares a protocol view with one result callback, and a model with two Observable protocol
 * lookups by type (nurse and common) that share one response type.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ProtocolResponse;

import io.reactivex.Observable;

public interface IProtoContract extends IContract {
    interface IProtoView extends IView {
            void getProtocolResult(ProtocolResponse response);
    }

    interface IProtoModel extends IModel {
        Observable<ProtocolResponse> getNurseProtocol(String type);
        Observable<ProtocolResponse> getCommonProtocol(String type);
    }
}
