/*
 * Renders home document types as navigation entries: the full name plus a badge showing its first
 * character, colored by position. Only badge taps reach the item listener.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.HomeDocTypeResponse;

public class NavigationAdapter extends BaseAdapter<HomeDocTypeResponse.DocType, NavigationAdapter.NavigationHolder> {

    public NavigationAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(NavigationHolder holder, int position, HomeDocTypeResponse.DocType item) {
        String name = item.getName();
        holder.mTvName.setText(name);
        // Needs a non-null, non-empty name, since substring(0, 1) throws on an empty one; a name
        // "Consent" shows "C".
        holder.mTvDisc.setText(name.substring(0, 1));
        // Positions 0 to 5 map to selectors 1 to 6, e.g. position 2 gets
        // selector_home_navigation_3; position 6 and beyond set no background, so the badge keeps
        // the reused view's or the layout's background.
        switch (position) {
            case 0:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_1);
                break;
            case 1:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_2);
                break;
            case 2:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_3);
                break;
            case 3:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_4);
                break;
            case 4:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_5);
                break;
            case 5:
                holder.mTvDisc.setBackgroundResource(R.drawable.selector_home_navigation_6);
                break;
        }
        // Only the badge is clickable through this listener, not the whole row; it is set on each
        // bind to capture position and item.
        holder.mTvDisc.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    @Override
    public NavigationHolder bindHoler(int position, View convertView) {
        return new NavigationHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_navigation;
    }

    public static class NavigationHolder extends BaseViewHolder {
        private TextView mTvDisc;
        private TextView mTvName;

        public NavigationHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mTvDisc = itemView.findViewById(R.id.adapter_navi_disc);
            mTvName = itemView.findViewById(R.id.adapter_navi_name);
        }
    }
}
