/*
 * Shows counter-sign records page by page, filtered by three fields: mMeetApplyStatus from the
 * spinner, mSignName from the search box and mMeetSignStatus from the selected tab. A filter
 * change, pull-to-refresh or onResume calls loadRefresh, which restarts at page 1. Load-more calls
 * loadMore, which moves to the next page. The presenter answers through getCounterSignListResult
 * or onError, and both read mPageAt to choose between replacing and appending rows, and to step
 * the page back when a later page fails or comes back empty. Tapping an item opens the details
 * screen with the current tab status.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;

import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.CounterSignAdapter;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.http.response.CounterSignResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.mvp.contract.ICounterSignContract;
import com.torromex.nurse.mvp.presenter.CounterSignPresenter;
import com.torromex.nurse.view.DIYSpinner;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

public class CounterSignActivity extends MVPActivity<CounterSignPresenter> implements ICounterSignContract.ICounterSignView {
    private DIYSpinner mSpinner;
    private EditText mEtName;
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListEmpty;
    private DocTypeAdapter mDocTypeAdapter;
    private CounterSignAdapter mAdapter;
    /**
     * This is the name filter sent with every request, and "" means no name filter.
     */
    private String mSignName = "";
    /**
     * This is the 1-based number of the last page requested, and every request asks for 20 rows.
     */
    private int mPageAt = 1;
    private int mMeetApplyStatus = 1; // 1.查询所有、2.查询我发起的

    /**
     * This holds the index of the selected tab, 0 to 3, which is sent as the sign status and also
     * given to the adapter and the details screen.
     */
    private int mMeetSignStatus = 0;


    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CounterSignPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("多方会签");
        mSpinner = (DIYSpinner) findView(R.id.counter_sign_spinner);
        mEtName = (EditText) findView(R.id.counter_sign_et_name);
        mTabLayout = (TabLayout) findView(R.id.counter_sign_tab);
        // The tabs are added in this order because their positions 0 to 3 are used directly as the
        // sign status value.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("待他签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("待我签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已完成"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已过期"));
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = (SmartRefreshLayout) findView(R.id.counter_sign_smart_refresh);
        mListView = (ListView)findView(R.id.counter_sign_recycle);
        mAdapter = new CounterSignAdapter(this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void initData() {
        // The spinner options are built here. Their keys "1" and "2" are turned into
        // mMeetApplyStatus with Integer.parseInt, so they must stay numeric.
        mSpinner.setAdapter(mDocTypeAdapter = new DocTypeAdapter(getActivity()));
        List<DocTypeResponse.DocType> list = new ArrayList<>();
        DocTypeResponse.DocType beanAll = new DocTypeResponse.DocType();
        beanAll.setKey("1");
        beanAll.setVal("全部");
        list.add(beanAll);
        DocTypeResponse.DocType beanMy = new DocTypeResponse.DocType();
        beanMy.setKey("2");
        beanMy.setVal("我发起的");
        list.add(beanMy);
        mDocTypeAdapter.setData(list);
        // The spinner label matches the starting mMeetApplyStatus of 1.
        mSpinner.setContent("全部");
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.counter_sign_tv_sign).setOnClickListener(v -> {
            skip(CounterInitActivity.class);
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The position becomes the status with no mapping, so reordering the tabs would
                // change what is queried.
                mMeetSignStatus = position;
                mAdapter.setMeetSignStatus(mMeetSignStatus);
                loadRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadRefresh();
            }
        });
        mDocTypeAdapter.setOnItemClickListener((view, position, bean) -> {
            // Old rows are cleared first, so results from the previous filter disappear even if
            // the new request fails.
            mAdapter.clear();
            mSpinner.dismiss();
            mSpinner.setContent(bean.getVal());
            mMeetApplyStatus = Integer.parseInt(bean.getKey());
            loadRefresh();
        });
        mEtName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                mAdapter.clear();
                String trim = mEtName.getText().toString().trim();
                // Input made only of whitespace trims to "", which removes the name filter.
                mSignName = TextUtils.isEmpty(trim)?"":trim;
                loadRefresh();
                return true;
            }
            return false;
        });
        mAdapter.setOnItemClickListener((view, position, bean) -> {
            CounterDetailsActivity.start(mContext, mMeetSignStatus, bean);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, so page 1 is loaded on each return to this screen.
        loadRefresh();
    }

    private void loadRefresh(){
        mPageAt = 1;
        mPresenter.getCounterSignList(mMeetApplyStatus, mSignName, mMeetSignStatus, mPageAt, 20);
    }

    private void loadMore(){
        // The page moves forward before the request, and the result and error handlers undo this.
        // For example, if page 3 comes back empty, mPageAt drops to 2 and the next load-more asks
        // for page 3 again.
        mPageAt ++;
        mPresenter.getCounterSignList(mMeetApplyStatus, mSignName, mMeetSignStatus, mPageAt, 20);
    }

    @Override
    public void getCounterSignListResult(CounterSignResponse bean) {
        // Both indicators are finished because the result does not say whether a refresh or a
        // load-more started it.
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if(bean.isSuccess()){
            List<CounterSignResponse.CounterSign> list = bean.getBody().getList();
            // Page 1 replaces the adapter data, and an empty page 1 shows the placeholder. Later
            // pages append to the rows already shown.
            if (mPageAt == 1) {
                if (list == null || list.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    return;
                }
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(list);
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (list == null || list.isEmpty()) {
                    // An empty later page rolls mPageAt back, so the rows already loaded stay
                    // visible.
                    mPageAt--;
                    return;
                }
                mAdapter.addData(list);
            }
        }else{
            // A failed later page steps back so it can be requested again. Page 1 is never reduced
            // below 1.
            if (mPageAt > 1) {
                mPageAt--;
            }
            toast(bean.getResult_msg());
        }

    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        // Transport errors use the same rollback as failed responses, and the guard keeps mPageAt
        // at 1 or above.
        if (mPageAt > 1) {
            mPageAt--;
        }
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_sign;
    }
}
