/*
 * Shows candidate signatories as selectable rows and returns the ones chosen. Each row reflects
 * the Signatory's own selected flag through its background and a check mark. Tapping a row flips
 * that flag on the item in the list, redraws every row, then passes the click to the item
 * listener. getChecked reads the same flags later, so the selection is stored in the data items
 * and not in the adapter.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.Signatory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

public class CounterAddAdapter extends BaseListAdapter<Signatory, CounterAddAdapter.CounterAddHolder> {

    public CounterAddAdapter(Context context) {
        super(context);
    }

    @Override
    public CounterAddHolder bindHoler(int viewType, View view) {
        return new CounterAddHolder(viewType, view);
    }

    @Override
    protected void convert(CounterAddHolder viewHolder, int position, Signatory signatory) {
        // Both branches set the background and the check mark, because a recycled row view still
        // carries the previous item's state.
        if (signatory.isSelected()) {
            viewHolder.mConvertView.setBackgroundResource(R.drawable.selector_add_selected);
            viewHolder.mImgSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mConvertView.setBackgroundResource(R.drawable.selector_inform);
            viewHolder.mImgSelected.setVisibility(View.GONE);
        }
        viewHolder.mTvName.setText(signatory.getRealName());
        viewHolder.mTvNo.setText(signatory.getNo());
        viewHolder.mTvPosition.setText(signatory.getDept());
        viewHolder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // The toggle changes the item inside list, so it survives rebinding and is what
                // getChecked reports. For example, tapping a selected row turns it off, and
                // tapping it again turns it back on.
                signatory.setSelected(!signatory.isSelected());
                // Rebinding all rows makes this row's background and check mark follow the new
                // flag before the listener runs.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, signatory);
                }
            }
        });
    }

    /**
     * Builds a new list of the selected items in list order; a null list gives an empty result.
     */
    public ArrayList<Signatory> getChecked() {
        ArrayList<Signatory> checkedList = new ArrayList<>();
        Optional.ofNullable(list)
                .orElse(Collections.emptyList())
                .stream()
                .filter(Signatory::isSelected)
                .forEach(checkedList::add);
        return checkedList;
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_add;
    }


    public static class CounterAddHolder extends BaseViewHolder {

        private ImageView mImgSelected;
        private TextView mTvName;
        private TextView mTvNo;
        private TextView mTvPosition;

        public CounterAddHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            mImgSelected = view.findViewById(R.id.adapter_add_selected);
            mTvName = view.findViewById(R.id.adapter_add_name);
            mTvNo = view.findViewById(R.id.adapter_add_no);
            mTvPosition = view.findViewById(R.id.adapter_add_position);
        }
    }
}
