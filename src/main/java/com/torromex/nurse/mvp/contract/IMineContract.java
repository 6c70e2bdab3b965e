/*
 * Declares the Mine screen contract as two nested interfaces: IMineView receives results and
 * IMineModel produces them as RxJava Observables. The two sides line up by response type, so each
 * view callback takes the same type that the matching model call emits. For example, avatar upload
 * uses BaseResponse, and both certificate-list page addresses use CertUrlResponse. IView and
 * IModel resolve without qualification because they are member types inherited from IContract.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Mine Mvp Contract
 */
public interface IMineContract extends IContract {

    /**
     * Both certificate-page callbacks take CertUrlResponse, so an implementation tells them apart
     * only by which method is called, not by the argument type.
     */
    interface IMineView extends IView {
        /**
         * 上传头像的结果
         * @param baseResponse
         */
        void doUploadAvatarResult(BaseResponse baseResponse);

        /**
         * 退出登录的结果
         * @param booleanResponse
         */
        void doLogoutResult(BooleanResponse booleanResponse);

        /**
         * 查询证书的结果
         * @param certResponse
         */
        void doQueryCertResult(CertResponse certResponse);

        /**
         * 获取证书列表的H5地址回调
         */
        void fetchCertListPageUrlResult(CertUrlResponse certResponse);

        /**
         * 获取云证书列表的H5地址回调
         */
        void fetchCloudCertListPageUrlResult(CertUrlResponse certResponse);

        /**
         * 获取用户的证书状态回调
         * @param userCertStatusResponse
         */
        void fetchUserCertStatusResult(UserCertStatusResponse userCertStatusResponse);
    }

    /**
     * Only doUploadAvatar takes arguments, the data and sign strings; every other call has no
     * parameters.
     */
    interface IMineModel extends IModel {
        /**
         * 上传头像
         * @param data
         * @param sign
         * @return
         */
        Observable<BaseResponse> doUploadAvatar(String data, String sign);

        /**
         * 退出登录
         * @return
         */
        Observable<BooleanResponse> doLogout();

        /**
         * 查询证书
         * @return
         */
        Observable<CertResponse> doQueryCert();

        /**
         * 获取证书列表的H5地址
         */
        Observable<CertUrlResponse> fetchCertListPageUrl();

        /**
         * 获取云证书列表的H5地址
         * @return
         */
        Observable<CertUrlResponse> fetchCloudCertListPageUrl();

        /**
         * 获取用户的证书状态
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }

}
