/*
 * Shows a paged list of signing or authorization records, filtered by an optional start and end
 * date. The record type comes from the launching intent; it picks the title and is passed to the
 * adapter and to every request. The date fields, pull-to-refresh and load-more all lead to
 * loadRefresh or loadMore, which ask the presenter for 20 records per page. The presenter answers
 * through getSignLogResult or onError, which replace or append adapter data and roll mPageAt back
 * when a page fails or comes back empty.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.TimeUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.RecordAdapter;
import com.torromex.nurse.http.response.SignLogResponse;
import com.torromex.nurse.mvp.contract.IRecordContract;
import com.torromex.nurse.mvp.presenter.RecordPresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Calendar;

public class RecordActivity extends MVPActivity<RecordPresenter> implements IRecordContract.IRecordView {
    private static final String TAG = "RecordActivity";
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private RecordAdapter mAdapter;
    private View mListEmpty;
    /**
     * Stays 1 when the intent carries no extras, because beforeSetView swallows the lookup
     * failure.
     */
    private int recordType = 1;//认证类型：1：身份授权 2：H5
    /**
     * One-based number of the last page requested; loadMore raises it before asking, and the
     * result callbacks lower it again if that page brings nothing.
     */
    private int mPageAt = 1;

    /**
     * Stores the type in the extras under TAG, the same key beforeSetView reads it back with.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, RecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TAG, type);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            recordType = getIntent().getExtras().getInt(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new RecordPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(RecordActivity.this, -1);
        // Types other than 1 and 2 leave the title unchanged.
        switch (recordType) {
            case 1:
                setTitle("身份授权记录");
                break;
            case 2:
                setTitle("H5签署记录");
                break;
        }
        mTvStartTime = (TextView) findView(R.id.record_tv_starttime);
        mTvEndTime = (TextView) findView(R.id.record_tv_endtime);
        mListEmpty = findView(R.id.list_empty_root);
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = (SmartRefreshLayout) findView(R.id.record_smart_refresh);
        mListView = (ListView) findView(R.id.record_recycle);
        mAdapter = new RecordAdapter(mContext, recordType);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initData() {
        loadRefresh();
    }

    @Override
    protected void setListener() {
        addBackListener();

        mTvStartTime.setOnClickListener(v -> showTimePicker((TextView) v));
        mTvEndTime.setOnClickListener(v -> showTimePicker((TextView) v));
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRefresh();
            }
        });
    }

    /**
     * Resets to page 1 and requests it. Empty date fields are sent as empty strings, so the query
     * is unfiltered.
     */
    public void loadRefresh() {
        String start = mTvStartTime.getText().toString();
        String end = mTvEndTime.getText().toString();
        // A range is checked only when both dates are set.
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            // With a start date after the end date no request is made. The list is shown as empty
            // and the refresh spinner is stopped here, since no result callback will arrive.
            if (TimeUtil.getDataTime("yyyy-MM-dd", start).after(TimeUtil.getDataTime("yyyy-MM-dd", end))) {
                mPageAt = 1;
                toast("开始时间晚于结束时间");
                mRefresh.finishRefresh();
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                return;
            }
            mPageAt = 1;
            mPresenter.getSignLog(recordType, start, end, mPageAt, 20);
        } else {
            mPageAt = 1;
            mPresenter.getSignLog(recordType, start, end, mPageAt, 20);
        }

    }

    /**
     * Asks for the next page with the same filters. Here an invalid range only stops the load-more
     * spinner and leaves the list as it is.
     */
    public void loadMore() {
        String start = mTvStartTime.getText().toString();
        String end = mTvEndTime.getText().toString();
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            if (TimeUtil.getDataTime("yyyy-MM-dd", start).after(TimeUtil.getDataTime("yyyy-MM-dd", end))) {
                toast("开始时间晚于结束时间");
                mRefresh.finishLoadMore();
                return;
            }
            // The pre-increment sends the new page number. For example, page 2 becomes 3, and a
            // failure or empty result later turns it back to 2.
            mPresenter.getSignLog(recordType, start, end, ++mPageAt, 20);
        } else {
            mPresenter.getSignLog(recordType, start, end, ++mPageAt, 20);
        }

    }

    /**
     * Both date fields share this picker. It opens on the field's current date, or on today when
     * the field is empty, and shows only the year, month and day columns.
     */
    public void showTimePicker(TextView editText) {
        Calendar begincal = Calendar.getInstance();
        Calendar endcal = null;
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            endcal = TimeUtil.getCalendar("yyyy-MM-dd", editText.getText().toString());
        } else {
            endcal = begincal;
        }
        TimePickerView pickerView = new TimePickerBuilder(mContext, (date, v) -> {
            // The chosen Date is kept in the view's tag as well as shown as text. Every pick
            // reloads from page 1.
            editText.setText(TimeUtil.getTime("yyyy-MM-dd", date.getTime()));
            editText.setTag(date);
            loadRefresh();
        }).setOutSideCancelable(false).setSubmitColor(Color.parseColor("#17CB8E")).setCancelColor(Color.parseColor("#17CB8E")).setType(new boolean[]{true, true, true, false, false, false}).setDate(endcal).setOutSideCancelable(true).setOutSideColor(0).isCyclic(true).build();
        pickerView.show();
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        // Undoes the increment from loadMore so that the same page is asked for again. The guard
        // keeps the page number from dropping below 1.
        if (mPageAt > 1) mPageAt--;
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
    }

    @Override
    public void getSignLogResult(SignLogResponse response) {
        // Both spinners are stopped because the result may answer either a refresh or a load-more.
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();

        if (response.isSuccess()) {
            // Page 1 replaces the adapter contents; later pages append to them.
            if (mPageAt == 1) {
                if (response.getBody().getRecords().isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mAdapter.clear();
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(response.getBody().getRecords());
                }
            } else {
                if (response.getBody().getRecords().isEmpty()) {
                    // An empty later page means there is no more data, so the counter goes back to
                    // the last page that had records.
                    mPageAt--;
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.addData(response.getBody().getRecords());
                }
            }
        } else {
            // A failed first page shows the empty view. A failed later page keeps the loaded list
            // visible.
            if (mPageAt == 1) {
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mPageAt--;
            }
            toast(response.getResult_msg());
        }
    }
}
