/*
 * List adapter for colleagues who can be picked as the grantee when starting an authorization.
 * Each row shows a name and a department-plus-number line, and a tap is passed to the item click
 * listener held by the base adapter.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.AuthAddUserResponse;

/**
 * 可授权的同事列表（发起授权时选择被授权人）
 */
public class AuthAddUserAdapter extends BaseListAdapter<AuthAddUserResponse.AuthAddUser, AuthAddUserAdapter.AuthAddUserHolder> {

    public AuthAddUserAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public AuthAddUserHolder bindHoler(int position, View convertView) {
        return new AuthAddUserHolder(position, convertView);
    }

    @Override
    protected void convert(AuthAddUserHolder holder, int position, AuthAddUserResponse.AuthAddUser item) {
        // The listener is read when the tap happens, so one set after binding still receives taps;
        // if none is set, a tap does nothing.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
        holder.mTvName.setText(item.getUname());
        // A null or empty department becomes an empty string, so the line starts with the two
        // spaces, e.g. no department and number 1024 gives "  1024" rather than "null  1024".
        holder.mTvInfo.setText(String.format("%s  %s", TextUtils.isEmpty(item.getDept()) ? "" : item.getDept(), item.getNo()));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_user;
    }

    public static class AuthAddUserHolder extends BaseViewHolder {
        private TextView mTvName;
        private TextView mTvInfo;

        public AuthAddUserHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            // These ids come from adapter_auth_user, the layout returned by getLayoutId;
            // AuthRUserHolder looks up the same ids.
            mTvName = (TextView) mConvertView.findViewById(R.id.adapter_auth_user_tv_name);
            mTvInfo = (TextView) mConvertView.findViewById(R.id.adapter_auth_user_tv_info);
        }
    }
}
