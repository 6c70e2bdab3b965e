/*
 * Shows signets as tiles where position 0 is always an add tile and every later position shows the
 * signet image decoded from base64. Every tile, the add tile included, passes its position and
 * item to the item listener, so the listener can tell the add tile apart by position 0. It extends
 * BaseAdapter rather than BaseListAdapter, unlike the other adapters here.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.BitmapUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SignetResponse;

public class CounterSignetAdapter extends BaseAdapter<SignetResponse.Signet, CounterSignetAdapter.CounterSignetHolder> {

    public CounterSignetAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(CounterSignetHolder viewHolder, int position, SignetResponse.Signet signet) {
        viewHolder.mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, signet);
                }
            }
        });
        // The item at position 0 is never drawn as an image; its tile is always the add entry,
        // whatever data it holds.
        if (position == 0) {
            //第一个添加
            viewHolder.addRoot.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.GONE);
        } else {
            viewHolder.addRoot.setVisibility(View.GONE);
            viewHolder.img.setVisibility(View.VISIBLE);
            //设置图图
            viewHolder.img.setImageBitmap(BitmapUtil.base642Bitmap(signet.getImgData()));
        }
    }

    @Override
    public CounterSignetHolder bindHoler(int viewType, View view) {
        return new CounterSignetHolder(viewType, view);
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_signet;
    }

    public static class CounterSignetHolder extends BaseViewHolder {

        private View addRoot;
        private ImageView img;

        public CounterSignetHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            addRoot = view.findViewById(R.id.counter_signet_add_root);
            img = view.findViewById(R.id.counter_signet_img);
        }
    }
}
