/*
 * Paged list of the items that a grantee signed under one authorization, split into a data-signing
 * tab and a PDF-signing tab. The authorization id arrives through the start intent. Each request
 * asks for 20 rows of the current tab's type. mPageAt is shared between the request methods and
 * the two result callbacks. A refresh resets it to 1 and replaces the rows. A load-more increments
 * it before the request, and the callbacks decrement it again when the page comes back empty or
 * fails.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;

import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.AuthSignAdapter;
import com.torromex.nurse.http.response.AuthSignResponse;
import com.torromex.nurse.mvp.contract.IAuthListContract;
import com.torromex.nurse.mvp.presenter.AuthListPresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

/**
 * 我发起的一条授权下，被授权人代签的数据（数据签署 / PDF签署），每页20条
 */
public class AuthListActivity extends MVPActivity<AuthListPresenter> implements IAuthListContract.IAuthListView {
    /**
     * Also used as the extras key for the authorization id.
     */
    private static final String TAG = "AuthListActivity";

    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListEmpty;
    private AuthSignAdapter mAdapter;

    private String mProxyId;//授权id
    private String mDataType = "1";//1:数据签署 2:PDF签署
    /**
     * Current page, counted from 1. It is raised before each load-more request and lowered again
     * when that page is empty or fails.
     */
    private int mPageAt = 1;

    /**
     * Puts proxyId into a Bundle under TAG, which beforeSetView reads back with the same key.
     */
    public static void start(Context context, String proxyId) {
        Intent starter = new Intent(context, AuthListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TAG, proxyId);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_list;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the intent has no extras, the exception is caught and mProxyId stays null, and that
        // null is still passed to the presenter.
        try {
            mProxyId = getIntent().getExtras().getString(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new AuthListPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("代签记录");
        mTabLayout = findView(R.id.auth_list_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("数据签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("PDF签署"));
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.auth_list_smart_refresh);
        mListView = findView(R.id.auth_list_lv);
        mListView.setAdapter(mAdapter = new AuthSignAdapter(mContext));
    }

    @Override
    protected void initData() {
        loadRefresh();
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 maps to type "1" (data signing) and tab 1 to "2" (PDF signing). The
                // adapter is cleared so rows from the other type don't show while page 1 loads.
                mDataType = tab.getPosition() == 0 ? "1" : "2";
                mAdapter.clear();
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
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    private void loadRefresh() {
        // Resets paging to page 1 inside the same call.
        mPresenter.getAuthSignData(mDataType, mProxyId, 20, mPageAt = 1);
    }

    private void loadMore() {
        // 先翻页再请求，空页或失败时在结果里退回
        mPresenter.getAuthSignData(mDataType, mProxyId, 20, ++mPageAt);
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if (mPageAt > 1) mPageAt--;
    }

    @Override
    public void getAuthSignListResult(AuthSignResponse response) {
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if (response.isSuccess()) {
            List<AuthSignResponse.AuthSign> list = response.getBody();
            // 第一页替换列表，之后的页追加
            if (mPageAt == 1) {
                // An empty first page swaps the list out for the empty view.
                if (list == null || list.isEmpty()) {
                    mAdapter.clear();
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(list);
                }
            } else {
                if (list == null || list.isEmpty()) {
                    toast("加载完毕");
                    // Undoes the increment so the next load-more asks for the same page number
                    // again; for example, if page 4 is empty, mPageAt goes back to 3.
                    mPageAt--;
                } else {
                    mAdapter.addData(list);
                }
            }
        } else {
            // A failure on page 1 shows the empty view but leaves the adapter's rows as they were.
            if (mPageAt > 1) {
                mPageAt--;
            } else {
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            toast(response.getResult_msg());
        }
    }
}
