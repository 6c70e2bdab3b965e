/*
 * Supplies the consent detail screen with a preview bitmap loaded through Glide, and with three
 * calls on the Retrofit Api interface. Each of those calls reads the token stored under TOKEN at
 * call time. The media type field serves the detail request body and is cleared in onDestroy.
 */
package com.torromex.nurse.mvp.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.torromex.nurse.http.RetrofitUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IConsentDetailsContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ConsentDetailsModel implements IConsentDetailsContract.IConsentDetailsModel {

    MediaType mMediaType = MediaType.parse("application/x-www-form-urlencoded");

    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<Bitmap> getPreViewData(Context context, String path) {
        return Observable.just(path).map(s -> {
                    // Both the memory cache and the disk cache are bypassed, so each subscription
                    // downloads the image again instead of reusing an earlier copy.
                    RequestBuilder<Bitmap> without = Glide.with(context)
                            .asBitmap()
                            .load(s)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    // SIZE_ORIGINAL in both dimensions keeps the image's own width and height.
                    FutureTarget<Bitmap> bitmapFutureTarget = without.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    // get() blocks until the bitmap is ready, so subscription must run off the
                    // main thread; a load failure thrown here reaches the subscriber as an error.
                    Bitmap bitmap = bitmapFutureTarget.get();
                    return bitmap;
                });
    }

    @Override
    public Observable<StringResponse> getConsentSign(String userName, String path) {
        return RetrofitUtils.getRetrofit().create(Api.class).getConsentSign(SPUtil.get("TOKEN", String.class), userName, path);
    }

    @Override
    public Observable<BaseResponse> doConsentSign(String userName, String path) {
        return RetrofitUtils.getRetrofit().create(Api.class).signConsentData(SPUtil.get("TOKEN", String.class), userName, path);
    }

    @Override
    public Observable<InformSignDetailRes> getInformDetailInfo(String userInformProofId) {
        // The proof id alone is sent as the raw form-urlencoded body.
        RequestBody requestBody = RequestBody.create(userInformProofId,mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getInformDetailInfo(SPUtil.get("TOKEN", String.class), requestBody );
    }

}
