/*
 * Shows preview images in non-zoomable PhotoViews, loading each bitmap from the item's path
 * through ConsentDetailsModel, and forwards row taps to the item listener.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.DeviceUtil;

import com.github.chrisbanes.photoview.PhotoView;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.mvp.model.ConsentDetailsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ImageAdapter extends BaseAdapter<PreViewImage, ImageAdapter.ImageHolder> {

    /**
     * One model instance serves every row's load.
     */
    ConsentDetailsModel mModel = new ConsentDetailsModel();

    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(final ImageHolder holder, int position, PreViewImage item) {
        // The load runs on the io thread and delivers the bitmap on the main thread. The holder's
        // previous subscription is disposed first, so a recycled holder only receives the bitmap
        // for its current position.
        if (holder.mLoadDisposable != null) {
            holder.mLoadDisposable.dispose();
        }
        holder.mLoadDisposable = mModel.getPreViewData(mContext, item.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // 网络判断
                    if (!DeviceUtil.isNetworkConnected()) {
                        // With no network this exception ends the load in the error callback, so
                        // no bitmap is delivered and the view keeps whatever it last showed.
                        throw new Exception("网络异常");
                    }
                }).subscribe(
                bitmap -> {
                    // Runs on the main thread because of observeOn, so the view can be updated
                    // here.
                    holder.mPhotoView.setImageBitmap(bitmap);
                },
                error -> {
                    // Failures, including the no-network case, are only logged under tag info.
                    Log.e("info", "ERROR:" + error);
                }
        );
        // Replaced on each bind so the listener carries this row's position and item.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    @Override
    public ImageHolder bindHoler(int position, View convertView) {
        return new ImageHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_preview;
    }

    public static class ImageHolder extends BaseViewHolder {
        private PhotoView mPhotoView;
        /**
         * Subscription of the load most recently started for this holder; null until the first
         * bind.
         */
        private Disposable mLoadDisposable;

        public ImageHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mPhotoView = itemView.findViewById(R.id.adapter_preview_image);
            // Zoom is off here, unlike the zoomable variant in ImageDAdapter.
            mPhotoView.setZoomable(false);
        }
    }
}
