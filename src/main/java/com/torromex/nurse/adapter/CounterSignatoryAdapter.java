/*
 * Keeps the signatories added to a counter-sign. Callers can test hasData before add to avoid
 * duplicates. Rows show internal people (personType 1) by number and department, and external
 * people (personType 2) by phone. Each row's delete icon removes it. When orderType is 1, rows
 * show a numbered step marker with connectors, and a long press starts a system drag carrying the
 * row's index. currentDragPosition records that index, and swapItems reorders the list and
 * redraws.
 */
package com.torromex.nurse.adapter;

import android.content.ClipData;
import android.content.ClipDescription;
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
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Description 已添加签署人
 */
public class CounterSignatoryAdapter extends BaseListAdapter<Signatory, CounterSignatoryAdapter.CounterSignatoryHolder> {

    /**
     * A value of 1 turns on the ordered mode with step markers and dragging; any other value hides
     * the markers and turns dragging off.
     */
    int orderType = 0;
    /**
     * A value of -1 means no drag has been started; a long press in ordered mode sets it to the
     * pressed row.
     */
    private int currentDragPosition = -1;

    public CounterSignatoryAdapter(Context context) {
        super(context);
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
        notifyDataSetChanged();
    }

    /**
     * Compares only entries of the same personType. Internal people match on number; external
     * people match on phone and real name together, so two entries with the same phone but
     * different names count as different. Any other type never matches.
     */
    public boolean hasData(Signatory signatory) {
        for (Signatory data : list) {
            if (data.getPersonType() != signatory.getPersonType()) {
                //不同类型，不判断
                continue;
            }
            if (data.getPersonType() == 1) {
                if (data.getNo().equals(signatory.getNo())) {
                    return true;
                }
            } else if (data.getPersonType() == 2) {
                if (data.getPhoneNumber().equals(signatory.getPhoneNumber())
                        && data.getRealName().equals(signatory.getRealName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the list on first use, so signatories can be added before any data has been set.
     */
    public void add(Signatory signatory) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(signatory);
    }

    @Override
    public CounterSignatoryHolder bindHoler(int viewType, View view) {
        return new CounterSignatoryHolder(viewType, view);
    }

    @Override
    protected void convert(CounterSignatoryHolder viewHolder, int position, Signatory signatory) {
        viewHolder.mTvName.setText(signatory.getRealName());
        if (signatory.getPersonType() == 1) {
            //内部人员
            viewHolder.mTvNo.setText(signatory.getNo());
            viewHolder.mTvPosition.setText(signatory.getDept());
        } else if (signatory.getPersonType() == 2) {
            //外部人员
            viewHolder.mTvNo.setText("");
            viewHolder.mTvPosition.setText(signatory.getPhoneNumber());
        }
        viewHolder.mImgDelete.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // Rows after the removed one shift up by one, and the redraw rebinds them with
                // their new positions and listeners.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        if (orderType == 1) {
            viewHolder.mProcess.setVisibility(View.VISIBLE);
            // The first row hides its upper connector, the last row hides its lower one, and the
            // step number starts at 1. With three rows, row 0 shows "1" with no top line, and row
            // 2 shows "3" with no bottom line.
            viewHolder.mProcess1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            viewHolder.mProcess2.setText(String.valueOf(position + 1));
            viewHolder.mProcess3.setVisibility(position == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Each bind sets a new listener that holds this row's current position.
            viewHolder.mConvertView.setOnLongClickListener(new DragStartListener(position));
        } else {
            viewHolder.mProcess.setVisibility(View.GONE);
            // Clearing the long-click listener keeps a recycled row from starting drags in
            // unordered mode.
            viewHolder.mConvertView.setOnLongClickListener(null);
        }

    }

    public ArrayList<Signatory> getChecked() {
        return ((ArrayList<Signatory>) Optional.ofNullable(list).orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(Signatory::isSelected)
                .collect(Collectors.toCollection(ArrayList::new)));
    }

    /**
     * Both indices must lie within the list, or Collections.swap throws IndexOutOfBoundsException.
     */
    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(list, fromPosition, toPosition);
        notifyDataSetChanged();
    }


    public int getCurrentDragPosition() {
        return currentDragPosition;
    }

    public void setCurrentDragPosition(int currentDragPosition) {
        this.currentDragPosition = currentDragPosition;
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_signatory;
    }

    /**
     * Starts a drag for one row on long press and records that row's position in the adapter.
     */
    class DragStartListener implements View.OnLongClickListener {
        private final int position;

        public DragStartListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // 记录当前拖动的item位置
            currentDragPosition = position;

            // The drag shadow is drawn from the row's child view with the id root, not from the
            // whole row.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view.findViewById(R.id.root));

            // The clip carries the row position as plain text under the label "LIST_ITEM", and the
            // row view itself is passed as the drag's local state.
            ClipData.Item item = new ClipData.Item(String.valueOf(position));
            ClipData dragData = new ClipData("LIST_ITEM", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            view.startDragAndDrop(dragData, myShadow, view, 0);
            // The pressed row's background is cleared to transparent once the drag has started.
            view.setBackgroundColor(mContext.getColor(android.R.color.transparent));
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    public static class CounterSignatoryHolder extends BaseViewHolder {

        private View mProcess;
        private View mProcess1;
        private TextView mProcess2;
        private View mProcess3;
        private TextView mTvName;
        private TextView mTvNo;
        private TextView mTvPosition;
        private ImageView mImgDelete;

        public CounterSignatoryHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            mProcess = view.findViewById(R.id.adapter_signatory_process);
            mProcess1 = view.findViewById(R.id.adapter_signatory_process1);
            mProcess2 = view.findViewById(R.id.adapter_signatory_process2);
            mProcess3 = view.findViewById(R.id.adapter_signatory_process3);
            mTvName = view.findViewById(R.id.adapter_signatory_name);
            mTvNo = view.findViewById(R.id.adapter_signatory_no);
            mTvPosition = view.findViewById(R.id.adapter_signatory_position);
            mImgDelete = view.findViewById(R.id.adapter_signatory_delete);
        }
    }
}
