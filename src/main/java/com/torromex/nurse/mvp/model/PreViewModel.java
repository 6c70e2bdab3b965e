/*
 * Serves the preview screen. One method loads an image with Glide into a Bitmap, and the others
 * call the consent form endpoints with the stored token. The two signing calls pass their strings
 * straight to the Api. The detail call wraps the id in a form-urlencoded body.
 */
package com.torromex.nurse.mvp.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IPreViewContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 文件预览页面Model
 * </pre>
 */
public class PreViewModel implements IPreViewContract.IPreViewModel {

    /**
     * Form-urlencoded type, used only by getInformDetailInfo.
     */
    MediaType mMediaType = MediaType.parse("application/x-www-form-urlencoded");

    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<Bitmap> getPreViewData(Context context, String source) {
        // just emits source once, and map loads it with Glide's blocking get(), so subscribe on a
        // background scheduler. Memory and disk caches are skipped, so each preview is fetched
        // again at its original size.
        return Observable.just(source).map(s -> Glide.with(context)
                .asBitmap()
                .load(s)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get());
    }

    @Override
    public Observable<StringResponse> getConsentSign(String shopId, String doctorSign) {
        // The id and the doctor signature are handed to the Api as plain strings, without
        // RequestBody wrapping.
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getConsentSign(SPUtil.get("TOKEN", String.class), shopId, doctorSign);
    }

    @Override
    public Observable<BaseResponse> doConsentSign(String shopId, String patientSign) {
        // The patient signature goes the same way, as a plain string next to the id.
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .signConsentData(SPUtil.get("TOKEN", String.class), shopId, patientSign);
    }

    @Override
    public Observable<InformSignDetailRes> getInformDetailInfo(String id) {
        // Only this call builds a RequestBody, using the urlencoded type set above.
        RequestBody body = RequestBody.create(mMediaType, id);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getInformDetailInfo(SPUtil.get("TOKEN", String.class), body);
    }
}
