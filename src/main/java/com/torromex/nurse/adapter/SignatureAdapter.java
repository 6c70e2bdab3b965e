/*
 * Lists the user's saved signatures, decoding each one's base64 image data into a bitmap for
 * display. The row for the default signature shows a default label and hides the operation
 * buttons. Other rows show buttons that send a delete or set-default request, with the tapped
 * item, through OnItemOperaListener. The adapter changes no data itself, and the listener decides
 * what each request does.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.nurse.R;
import com.torromex.nurse.base.BaseListAdapter;
import com.torromex.nurse.base.BaseViewHolder;
import com.torromex.nurse.http.response.SignatureResponse;
import cn.com.torromex.util.BitmapUtil;
import com.torromex.nurse.view.SccaButton;

/**
 * 签名列表适配器
 *
 */
public class SignatureAdapter extends BaseListAdapter<SignatureResponse.Signature, SignatureAdapter.SignatureHolder> {
    /**
     * Optional, and while it is null, taps on the delete and set-default buttons are ignored.
     */
    private OnItemOperaListener mOnItemOperaListener;

    public SignatureAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_signature;
    }

    @Override
    public SignatureHolder bindHoler(int position, View convertView) {
        return new SignatureHolder(position, convertView);
    }

    @Override
    protected void convert(SignatureHolder holder, int position, SignatureResponse.Signature item) {
        // The bitmap is decoded again from the base64 string every time a row is bound.
        holder.mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(item.getImgData()));
        // Because the whole button group is hidden on the default row, the default signature
        // cannot be deleted or set again from this list.
        if (item.isDefault()) {
            holder.mTvDefault.setVisibility(View.VISIBLE);
            holder.mOperaRoot.setVisibility(View.GONE);
        } else {
            holder.mTvDefault.setVisibility(View.GONE);
            holder.mOperaRoot.setVisibility(View.VISIBLE);
        }

        // Both click listeners are replaced on each bind, so they capture this row's item and not
        // one from an earlier binding of the same view.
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

    public void setOnItemOperaListener(OnItemOperaListener listener) {
        this.mOnItemOperaListener = listener;
    }

    /**
     * The request sent with each button tap: SETDEFAULT comes from the default button and DELETE
     * from the cancel button.
     */
    public enum Opera {
        SETDEFAULT, DELETE
    }

    public interface OnItemOperaListener {
        void onItemOpera(SignatureResponse.Signature item, Opera opera);
    }

    public static class SignatureHolder extends BaseViewHolder {
        private ImageView mImgSign;
        private TextView mTvDefault;
        private LinearLayout mOperaRoot;
        private SccaButton mBtnDefault;
        private SccaButton mBtnCancel;

        public SignatureHolder(int position, View view) {
            super(position, view);
        }

        @Override
        protected void initView(int position, View view) {
            mImgSign = view.findViewById(R.id.adapter_img_sign);
            mTvDefault = view.findViewById(R.id.adapter_tv_default);
            mOperaRoot = view.findViewById(R.id.adapter_opera_root);
            mBtnDefault = view.findViewById(R.id.adapter_btn_default);
            mBtnCancel = view.findViewById(R.id.adapter_btn_cancel);
        }
    }
}
