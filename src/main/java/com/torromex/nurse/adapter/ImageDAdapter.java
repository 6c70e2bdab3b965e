/*
 * Shows preview images in zoomable PhotoViews, loading each bitmap from the item's path through
 * ConsentDetailsModel; unlike ImageAdapter it sets no click listener and drops load errors.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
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

public class ImageDAdapter extends BaseAdapter<PreViewImage, ImageDAdapter.ImageHolder> {

    /**
     * One model instance serves every row's load.
     */
    ConsentDetailsModel mModel = new ConsentDetailsModel();

    public ImageDAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(final ImageHolder holder, int position, PreViewImage item) {
        // Each bind starts a new load on the io thread and sets the bitmap on the main thread. The
        // subscription is kept on the holder and the previous one is disposed on rebind.
        if (holder.mLoadDisposable != null) {
            holder.mLoadDisposable.dispose();
        }
        holder.mLoadDisposable = mModel.getPreViewData(mContext, item.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // 网络判断
                    if (!DeviceUtil.isNetworkConnected()) {
                        // Without a network this exception goes to the empty error callback, so
                        // the row keeps its previous image and nothing is logged.
                        throw new Exception("网络异常");
                    }
                }).subscribe(
                bitmap -> {
                    // Delivered on the main thread, where the view may be updated.
                    holder.mPhotoView.setImageBitmap(bitmap);
                },
                error -> {
                }
        );
    }

    @Override
    public ImageHolder bindHoler(int position, View convertView) {
        return new ImageHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        // A different layout from ImageAdapter, with its own image view id.
        return R.layout.adapter_preview_d;
    }

    public static class ImageHolder extends BaseViewHolder {
        private PhotoView mPhotoView;
        /**
         * Null until the first bind of this holder.
         */
        private Disposable mLoadDisposable;

        public ImageHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mPhotoView = itemView.findViewById(R.id.adapter_preview_d_image);
            // Zooming is on, so pinch gestures scale the image.
            mPhotoView.setZoomable(true);
        }
    }
}
