/*
 * Declares the view and model sides for enabling automatic signing for a device, with certificate
 * password authorization, protocol lookup and certificate status checks. The model emits RxJava
 * Observables and the view receives results; most callbacks take the same response type that the
 * matching model call emits. The protocol path is the exception: getNurseProtocol and
 * getCommonProtocol emit ProtocolResponse, while getProtocolResult takes only a String url.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Scan Mvp Contract
 */
public interface IScanAutoSignContract extends IContract {

    /**
     * queryCcPwdAuthStatus is a result callback without the Result suffix; it takes the
     * AuthStatusResponse that the model method of the same name emits.
     */
    interface IScanAutoSignView extends IView {

        /**
         * 开启自动签署的结果
         * @param booleanResponse
         */
        void enableAutoSignResult(BooleanResponse booleanResponse);

        /**
         * 获取证书密码授权链接的结果
         * @param certUrlResponse
         */
        void getCcPwdAuthUrlResult(CertUrlResponse certUrlResponse);

        /**
         * 查询证书密码授权状态的结果
         * @param statusResponse
         */
        void queryCcPwdAuthStatus(AuthStatusResponse statusResponse);

        /**
         * 获取协议地址的结果
         * @param url
         */
        void getProtocolResult(String url);

        /**
         * 获取用户的证书状态回调
         *
         * @param userCertStatusResponse
         */
        void fetchUserCertStatusResult(UserCertStatusResponse userCertStatusResponse);

    }

    /**
     * enableAutoSign is the only call with arguments, a device id and an auth code; the
     * password-authorization pair getCcPwdAuthUrl and queryCcPwdAuthStatus take none.
     */
    interface IScanAutoSignModel extends IModel {

        /**
         * 开启自动签署
         *
         * @param deviceId
         * @param authCode
         * @return
         */
        Observable<BooleanResponse> enableAutoSign(String deviceId, String authCode);

        /**
         * 获取护士的协议地址
         * @return
         */
        Observable<ProtocolResponse> getNurseProtocol(String method);

        /**
         * 获取通用的协议地址
         * @return
         */
        Observable<ProtocolResponse> getCommonProtocol(String method);

        /**
         * 获取证书密码授权链接
         * @return
         */
        Observable<CertUrlResponse> getCcPwdAuthUrl();

        /**
         * 查询证书密码授权状态
         * @return
         */
        Observable<AuthStatusResponse> queryCcPwdAuthStatus();

        /**
         * 获取用户的证书状态
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }

}
