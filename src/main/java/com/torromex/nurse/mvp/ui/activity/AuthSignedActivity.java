/*
 * Shows a paged list, 20 rows per page, of what the current user signed on behalf of one licensor,
 * either data or PDF files as chosen by the dataType extra. start packs dataType and licensorNo
 * into the intent, beforeSetView reads them back and builds the presenter, and initData loads page
 * 1. Pull-to-refresh resets mPageAt to 1 and load-more advances it before each request.
 * getAuthSignDataResult and onError both read mPageAt to decide whether to replace or append rows,
 * and to step the page back when a later page is empty or fails.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.AuthSignedAdapter;
import com.torromex.nurse.http.response.AuthSignedResponse;
import com.torromex.nurse.mvp.contract.IAuthSignContract;
import com.torromex.nurse.mvp.presenter.AuthSignPresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

/**
 * 我代某位授权人签署过的数据（数据签署）或文件（PDF签署），每页20条
 */
public class AuthSignedActivity extends MVPActivity<AuthSignPresenter> implements IAuthSignContract.IAuthSignView {
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListEmpty;
    private AuthSignedAdapter mAdapter;

    /**
     * Only "2" selects PDF signing; any other value, including the default, is treated as data
     * signing in the title.
     */
    private String mDataType = "1";//1:数据签署 2:PDF签署
    private String mLicensorNo;//授权人编号
    /**
     * Number of the page last requested, starting at 1; it is moved before the request is sent, so
     * the result handlers must undo it when that page brings nothing.
     */
    private int mPageAt = 1;

    public static void start(Context context, String dataType, String licensorNo) {
        Intent starter = new Intent(context, AuthSignedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dataType", dataType);
        bundle.putString("licensorNo", licensorNo);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_signed;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // getExtras() is null when the activity is opened without start(), which throws here;
            // the catch then leaves mDataType at "1" and mLicensorNo null.
            mDataType = getIntent().getExtras().getString("dataType", "1");
            mLicensorNo = getIntent().getExtras().getString("licensorNo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new AuthSignPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("2".equals(mDataType) ? "已代签文件" : "已代签数据");
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.auth_signed_smart_refresh);
        mListView = findView(R.id.auth_signed_lv);
        mListView.setAdapter(mAdapter = new AuthSignedAdapter(mContext));
    }

    @Override
    protected void initData() {
        loadRefresh();
    }

    @Override
    protected void setListener() {
        addBackListener();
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
        // Assigning 1 inside the call resets paging, so the result handler takes the replace
        // branch.
        mPresenter.getAuthSignData(mDataType, mLicensorNo, 20, mPageAt = 1);
    }

    private void loadMore() {
        // 先翻页再请求，空页或失败时在结果里退回
        mPresenter.getAuthSignData(mDataType, mLicensorNo, 20, ++mPageAt);
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        // Steps back a failed load-more, e.g. a failed page 3 leaves mPageAt at 2 so the next
        // load-more asks for 3 again; page 1 is never lowered.
        if (mPageAt > 1) mPageAt--;
    }

    @Override
    public void getAuthSignDataResult(AuthSignedResponse response) {
        // Both spinners are stopped on every result because this one handler serves refresh and
        // load-more alike.
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        if (response.isSuccess()) {
            List<AuthSignedResponse.AuthSigned> list = response.getBody();
            // 第一页替换列表，之后的页追加
            if (mPageAt == 1) {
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
                    // Example: pages 1 to 3 are loaded, load-more requests 4 and gets nothing,
                    // mPageAt returns to 3 and the next pull asks for 4 again.
                    mPageAt--;
                } else {
                    mAdapter.addData(list);
                }
            }
        } else {
            if (mPageAt > 1) {
                mPageAt--;
            } else {
                // A failed first page only swaps to the empty view; the adapter is not cleared
                // here.
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            toast(response.getResult_msg());
        }
    }
}
