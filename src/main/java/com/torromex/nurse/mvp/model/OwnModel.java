/*
 * Builds the account screen's requests: avatar upload, certificate lookup, face-recognition
 * parameters and result, account removal and logout. Methods with arguments wrap them as multipart
 * form parts. The two methods without arguments send only the token read from SPUtil. Each returns
 * the Retrofit Observable for the caller to subscribe to. onDestroy clears the shared media type.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.QueryCertResponse;
import com.torromex.nurse.mvp.contract.IOwnContract;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 我的页面Model
 * </pre>
 */
public class OwnModel implements IOwnContract.IOwnModel {

    /**
     * Media type shared by every form part this model builds.
     */
    MediaType mMediaType = MediaType.parse("multipart/form-data");

    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<BaseResponse> doUploadAvatar(String avatar, String id) {
        // BitmapUtil.getBitmap turns the avatar argument into a Bitmap, which is then
        // Base64-encoded. The upload therefore carries text, not raw image bytes, followed by the
        // id part.
        String image = BitmapUtil.bitmap2Base64(BitmapUtil.getBitmap(avatar));
        RequestBody bodyAvatar = RequestBody.create(mMediaType, image);
        RequestBody bodyId = RequestBody.create(mMediaType, id);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .doUploadAvatar(SPUtil.get("TOKEN", String.class), bodyAvatar, bodyId);
    }

    @Override
    public Observable<QueryCertResponse> doQueryCert(String phone) {
        // The phone number is the only part sent. The lookup is keyed by it, not by a user id.
        RequestBody body = RequestBody.create(mMediaType, phone);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .doQueryCert(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<FaceParamResponse> getFaceParam(String id, String path) {
        // The id and the path are wrapped and passed in the same order as in AuthModel.
        RequestBody bodyId = RequestBody.create(mMediaType, id);
        RequestBody bodyPath = RequestBody.create(mMediaType, path);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getFaceParam(SPUtil.get("TOKEN", String.class), bodyId, bodyPath);
    }

    @Override
    public Observable<BaseResponse> getFaceResult(String faceResult, String path) {
        // The face result text goes first, then the path, matching the Api parameter order.
        RequestBody bodyFaceResult = RequestBody.create(mMediaType, faceResult);
        RequestBody bodyPath = RequestBody.create(mMediaType, path);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getFaceResult(SPUtil.get("TOKEN", String.class), bodyFaceResult, bodyPath);
    }

    @Override
    public Observable<BooleanResponse> doDestroyUser() {
        // This request has no body parts and carries only the stored token.
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .destroyUser(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BooleanResponse> doLogout() {
        // Logout likewise carries only the token.
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .doLogout(SPUtil.get("TOKEN", String.class));
    }
}
