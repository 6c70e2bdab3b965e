/*
 * Shows a user's signets as images decoded from base64. The default signet gets a "default" label,
 * and every other signet gets set-default and delete buttons. Clicks on those buttons go to one
 * listener as the signet plus an Opera value; the list itself is not changed here.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.view.SccaText;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SignetResponse;

/**
 * 签章列表
 */
public class SignetAdapter extends BaseListAdapter<SignetResponse.Signet, SignetAdapter.SignetHolder> {
    /**
     * If this is null, the set-default and delete clicks are ignored.
     */
    private OnItemOperaListener mOnItemOperaListener;

    public SignetAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected void convert(SignetHolder holder, int position, SignetResponse.Signet item) {
        // The base64 image data is decoded into a new bitmap on every bind; rows do not share it.
        holder.mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(item.getImgData()));
        // The default signet hides its action buttons, so it cannot be deleted or set as default
        // again from its own row.
        if (item.isDefault()) {
            holder.mTvDefault.setVisibility(View.VISIBLE);
            holder.mOperaRoot.setVisibility(View.GONE);
        } else {
            holder.mTvDefault.setVisibility(View.GONE);
            holder.mOperaRoot.setVisibility(View.VISIBLE);
        }

        // Callbacks pass the signet and the action but not the position, so the listener finds the
        // entry by the object.
        holder.mBtnCancel.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(item, Opera.DELETE);
            }
        });
        holder.mBtnDefault.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(item, Opera.SETDEFAULT);
            }
        });
    }

    @Override
    public SignetHolder bindHoler(int position, View convertView) {
        return new SignetHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_signature;
    }

    public void setOnItemOperaListener(OnItemOperaListener mOnItemOperaListener) {
        this.mOnItemOperaListener = mOnItemOperaListener;
    }

    public static class SignetHolder extends BaseViewHolder {
        private ImageView mImgSign;
        private LinearLayout mOperaRoot;
        private TextView mTvDefault;
        private SccaText mBtnDefault;
        private SccaText mBtnCancel;

        public SignetHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mImgSign = (ImageView) convertView.findViewById(R.id.adapter_img_sign);
            mTvDefault = (TextView) convertView.findViewById(R.id.adapter_tv_default);
            mOperaRoot = (LinearLayout) convertView.findViewById(R.id.adapter_opera_root);
            mBtnDefault = (SccaText) convertView.findViewById(R.id.adapter_btn_default);
            mBtnCancel = (SccaText) convertView.findViewById(R.id.adapter_btn_cancel);
        }
    }

    public interface OnItemOperaListener {
        void onItemOpera(SignetResponse.Signet item, Opera opera);
    }

    /**
     * SETDEFAULT comes from the default button and DELETE from the cancel button.
     */
    public enum Opera {
        SETDEFAULT, DELETE
    }
}
