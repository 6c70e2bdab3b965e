package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.ProtocolResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Certificate agreement: show the nurse protocol and save the agreement.
 */
public interface ICertAgreeContract extends IContract {
    interface ICertAgreeView extends IContract.IView {
        /**
         * 证书协议返回
         * @param response
         */
        void doSaveAgreeResult(CertAgreeResponse response);

        /**
         * 获取护士协议
         * @param response
         */
        void getProtocolResult(ProtocolResponse response);
    }
    interface ICertAgreeModel extends IContract.IModel{
        /**
         * 保存证书协议
         * @param certType
         * @param userName
         * @param idCard
         * @param phone
         * @param signUrl
         * @param signPageUrl
         * @return
         */
        Observable<CertAgreeResponse> doSaveAgree(String certType, String userName, String idCard, String phone, String signUrl, String signPageUrl);

        /**
         * 获取护士协议
         *
         * @param type
         * @return
         */
        Observable<ProtocolResponse> getNurseProtocol(String type);
    }
}
