/*
 * Contract for the account screen: avatar upload, certificate lookup by phone number,
 * face-recognition parameters and result, account removal and logout. The model exposes each as an
 * Observable, and the view has one result callback for each.
 */
package com.torromex.nurse.mvp.contract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.QueryCertResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : 我的页面MVP接口
 * </pre>
 */
public interface IOwnContract extends IContract {

    /**
     * getFaceResult takes a completion flag and text. The other callbacks take response objects.
     */
    interface IOwnView extends IView {

        //上传头像结果
        void doUploadAvatarResult(BaseResponse response);

        //查询当前账号证书结果
        void doQueryCertResult(QueryCertResponse response);

        //获取人脸参数结果
        void getFaceParamResult(FaceParamResponse response);

        //获取人脸识别结果结果
        void getFaceResult(boolean isComplete, String result);

        //销毁用户结果
        void doDestroyUserResult(BooleanResponse response);

        //退出登录结果
        void doLogoutResult(BooleanResponse response);

    }

    /**
     * doDestroyUser and doLogout take no arguments, and OwnModel sends only the stored token for
     * them. doQueryCert looks up certificates by phone number, not by id.
     */
    interface IOwnModel extends IModel {

        //上传头像
        Observable<BaseResponse> doUploadAvatar(String avatar, String id);

        //校验当前电话号码有无证书
        Observable<QueryCertResponse> doQueryCert(String phone);

        //获取人脸参数
        Observable<FaceParamResponse> getFaceParam(String id, String path);

        //人脸识别结果
        Observable<BaseResponse> getFaceResult(String faceResult, String path);

        //销毁用户
        Observable<BooleanResponse> doDestroyUser();

        //退出登录
        Observable<BooleanResponse> doLogout();

    }
}
