/*
 * Defines the nurse-authorization screen as pairs of calls. Each model method returns an
 * Observable whose response type matches one view callback: doAddAuth goes to doAddAuthResult,
 * getNurseProtocol to getProtocolResult, getAuthUserList to getAuthUserListResult, getCertSign to
 * getCertSignResult, getCertSignUrl to getCertSignUrlResult, and fetchUserCertStatus to
 * fetchUserCertStatusResult. Adding a request means adding both halves of its pair.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthAddUserResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IAuthAddContract extends IContract {
    /**
     * Each callback takes the full response object, so the view itself must check success inside
     * it.
     */
    interface IAuthAddView extends IContract.IView {
        /**
         * 授权返回
         * @param response
         */
        void doAddAuthResult(BooleanResponse response);

        /**
         * 获取护士协议
         *
         * @param response
         */
        void getProtocolResult(ProtocolResponse response);

        /**
         *
         * 获取已授权护士
         * @param response
         */
        void getAuthUserListResult(AuthAddUserResponse response);

        /**
         * 设置动态签名
         */
        void getCertSignResult(SignStatusResponse response);

        /**
         * This receives the CertUrlResponse produced by getCertSignUrl.
         */
        void getCertSignUrlResult(CertUrlResponse response);

        /**
         * 用户证书绑定查询
         * @param response
         */
        void fetchUserCertStatusResult(UserCertStatusResponse response);
    }

    /**
     * The authorization call sends user id, user name, verification code and auth code as strings,
     * in that order.
     */
    interface IAuthAddModel extends IContract.IModel {
        /**
         * 授权
         * @param userId
         * @param userName
         * @param verificationCode
         * @param authCode
         * @return
         */
        Observable<BooleanResponse> doAddAuth(String userId, String userName, String verificationCode, String authCode);


        /**
         * 获取护士协议
         *
         * @param type
         * @return
         */
        Observable<ProtocolResponse> getNurseProtocol(String type);

        /**
         *
         * 获取已授权护士
         * @return
         */
        Observable<AuthAddUserResponse> getAuthUserList();

        /**
         *  获取动态签名URL
         * @param processing 是否检查签名处理中（1：是，0：否）
         * @return
         */
        Observable<com.torromex.nurse.http.response.SignStatusResponse> getCertSign(int processing);

        /**
         * This takes the same processing int as getCertSign, together with signUrl and
         * signPageUrl; its CertUrlResponse goes to getCertSignUrlResult.
         */
        Observable<CertUrlResponse> getCertSignUrl(int processing,String signUrl,String signPageUrl);

        /**
         * 白名单（用户证书绑定情况）查询
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }
}
