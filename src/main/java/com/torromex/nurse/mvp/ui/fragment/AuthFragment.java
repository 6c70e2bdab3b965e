/*
 * Drives a two-tab signing-authorization screen. Tab 0 lists authorizations other users granted to
 * the current user, plus the signable records under the chosen one. Tab 1 lists authorizations the
 * user has granted, which can be viewed or terminated. User actions and broadcasts call
 * loadRefresh or loadMore, which ask AuthFPresenter for data; the presenter answers through the
 * IAuthFView result methods, which toggle empty views and fill adapters. mIndex, mAuthRSelectUser,
 * mDataType and mPageAt are the state those paths share.
 */
package com.torromex.nurse.mvp.ui.fragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.util.LogUtils;

import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.AuthIAdapter;
import com.torromex.nurse.adapter.AuthRAdapter;
import com.torromex.nurse.adapter.AuthRUserAdapter;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.http.response.AuthIResponse;
import com.torromex.nurse.http.response.AuthRDataResponse;
import com.torromex.nurse.http.response.AuthRResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.mvp.contract.IAuthFContract;
import com.torromex.nurse.mvp.presenter.AuthFPresenter;
import com.torromex.nurse.mvp.ui.activity.AuthAddActivity;
import com.torromex.nurse.mvp.ui.activity.AuthListActivity;
import com.torromex.nurse.mvp.ui.activity.AuthSignDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.AuthSignedActivity;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AuthFragment extends MVPFragment<AuthFPresenter> implements IAuthFContract.IAuthFView {

    /**
     * One instance is created when the class loads, and getInstance always returns it, so every
     * caller of getInstance shares the same fragment and its fields.
     */
    private static final AuthFragment mInstance = new AuthFragment();

    public static AuthFragment getInstance() {
        return mInstance;
    }

    public static String BROADCASTTAG = AuthFragment.class.getSimpleName() + "-BROADCASTTAG";
    /**
     * Selected tab position: 0 for received authorizations, 1 for issued ones. loadRefresh,
     * loadMore and the load-more toggle all switch on it.
     */
    public int mIndex = 0;

    private View mListEmpty, mIRoot, mRRoot, mIBtnAuth;
    public TabLayout mTabLayout;
    private View mRDataEmpty, mRCheckSign;
    private SmartRefreshLayout mRefresh;
    private TextView mRName, mRTitle, mRTime;
    private DIYSpinner mRSpinner; /*R类型*/
    private ListView mRListView, mIListView;
    private DocTypeAdapter mDocTypeAdapter;
    private AuthRAdapter mAuthRAdapter; //R类型
    private AuthIAdapter mAuthIAdapter; //I类型
    private List<AuthRResponse.AuthRData> mAuthRUser; //授权给我的用户
    private AuthRResponse.AuthRData mAuthRSelectUser; //选择的用户
    /**
     * Document type key matching initSpinner's entries: "1" for data signing, "2" for PDF signing.
     * It picks both the record query and which detail screen a tapped record opens.
     */
    private String mDataType = "1";
    /**
     * 1-based page of tab 0's record list, requested 20 rows at a time. It is reset to 1 on
     * refresh, user change or type change, and raised by loadMore.
     */
    private int mPageAt = 1;


    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_auth;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthFPresenter(this);
        // Registered here and unregistered in onDestroy, so a BROADCASTTAG broadcast reloads the
        // current tab while the fragment lives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCASTTAG);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initView() {
        mTabLayout = (TabLayout) findView(R.id.auth_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("接收授权"));
        mTabLayout.addTab(mTabLayout.newTab().setText("发起授权"));
        /*refresh*/
        mRefresh = (SmartRefreshLayout) findView(R.id.auth_smart_refresh);
        mListEmpty = findView(R.id.auth_list_empty_root);
        mRDataEmpty = findView(R.id.list_empty_root);
        /*接收授权*/
        mRRoot = findView(R.id.auth_r_root);
        mRTitle = (TextView) findView(R.id.auth_r_title);
        mRTime = (TextView) findView(R.id.ayth_r_time);
        mRName = (TextView) findView(R.id.auth_r_name);
        mRSpinner = (DIYSpinner) findView(R.id.auth_r_spinner);
        mRListView = (ListView) findView(R.id.auth_r_recycle);
        mRListView.setAdapter(mAuthRAdapter = new AuthRAdapter(mContext));
        mRCheckSign = findView(R.id.auth_r_check_sign);
        /*发起授权*/
        mIRoot = findView(R.id.auth_i_root);
        mIListView = (ListView) findView(R.id.auth_i_recycle);
        mIListView.setAdapter(mAuthIAdapter = new AuthIAdapter(mContext));
        mIBtnAuth = findView(R.id.auth_i_btn);

        initSpinner();
    }

    @Override
    protected void initData() {
        // Data is only loaded at start when UiConfigUtil.isAuthorizedSign() is true. Otherwise
        // nothing is fetched until a tab is selected, a pull-to-refresh runs or a broadcast
        // arrives.
        if (UiConfigUtil.isAuthorizedSign()){
            mIndex = 0;
            mTabLayout.selectTab(mTabLayout.getTabAt(mIndex));
            loadRefresh();
        }
    }

    /**
     * Fills the type spinner with two fixed entries whose keys match the cases switched on
     * mDataType. It shows the first entry, matching mDataType's starting value "1".
     */
    private void initSpinner() {
        mRSpinner.setAdapter(mDocTypeAdapter = new DocTypeAdapter(getActivity()));
        List<DocTypeResponse.DocType> datas = new ArrayList<>();
        DocTypeResponse.DocType docTypeData = new DocTypeResponse.DocType();
        docTypeData.setKey("1");
        docTypeData.setVal("数据签署");
        datas.add(docTypeData);
        DocTypeResponse.DocType docTypeData2 = new DocTypeResponse.DocType();
        docTypeData2.setKey("2");
        docTypeData2.setVal("PDF签署");
        datas.add(docTypeData2);
        mDocTypeAdapter.setData(datas);
        mRSpinner.setContent("数据签署");
    }

    @Override
    protected void setListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mIndex = tab.getPosition();
                mIRoot.setVisibility(View.GONE);
                mRRoot.setVisibility(View.GONE);
                loadRefresh();
                // Load-more is only enabled on tab 0, because only the received-authorization
                // records are paged; tab 1's request takes no page arguments.
                mRefresh.setEnableLoadMore(mIndex == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mRCheckSign.setOnClickListener(v -> AuthSignedActivity.start(mContext, mDataType, mAuthRSelectUser.getLicensorNo()));
        mIBtnAuth.setOnClickListener(v -> skip(AuthAddActivity.class));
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
        // Issued-authorization rows report CHECK to open the authorization's list screen by id,
        // and TERMINATE to end it. The terminate result arrives in doTerminateAuthResult.
        mAuthIAdapter.setOnOperaListener((type, at, data) -> {
            switch (type) {
                case CHECK:
                    AuthListActivity.start(mContext, data.getId());
                    break;
                case TERMINATE:
                    mPresenter.doTerminateAuth(data.getId());
                    break;
            }
        });
        // Changing the document type reloads the record list from page 1 for the current granting
        // user.
        mDocTypeAdapter.setOnItemClickListener((itemView, at, data) -> {
            mDataType = data.getKey();
            mRSpinner.setContent(data.getVal());
            mRSpinner.dismiss();
            mPresenter.getAuthRData(mDataType, mAuthRSelectUser.getId(), 20, mPageAt = 1);
        });
        // A tapped record opens the data or PDF detail screen according to mDataType. Both pass
        // the granting user's licensor number and the record's database id.
        mAuthRAdapter.setOnItemClickListener((itemView, at, data) -> {
            switch (mDataType) {
                case "1": /*数据签署*/
                    AuthSignDetailsActivity.startData(mContext,
                            mAuthRSelectUser.getLicensorNo(),
                            data.getDataBaseId(),
                            data.getPatientName(),
                            data.getDocTypeName(),
                            data.getPatientSex(),
                            data.getPatientAge(),
                            data.getCreateTime());
                    break;
                case "2": /*PDF签署*/
                    AuthSignDetailsActivity.startPDF(mContext, mAuthRSelectUser.getLicensorNo(), data.getDataBaseId(), data.getFileName());
                    break;
            }
        });
        mRName.setOnClickListener(v -> showUserDialog());
    }

    /**
     * Opens a full-width dialog pinned to the bottom that lists mAuthRUser. Picking a user closes
     * the dialog, makes that user the selection and reloads its records through setAuthRView.
     */
    private void showUserDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth_user, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogView.findViewById(R.id.dialog_auth_user_close).setOnClickListener(v -> dialog.dismiss());
        ListView uListView = (ListView) dialogView.findViewById(R.id.dialog_auth_user_lv);
        AuthRUserAdapter adapter = new AuthRUserAdapter(mContext);
        uListView.setAdapter(adapter);
        adapter.setData(mAuthRUser);
        adapter.setOnItemClickListener((itemView, at, data) -> {
            dialog.dismiss();
            mAuthRSelectUser = data;
            setAuthRView();
        });
    }

    /**
     * Only tab 0 pages. With no selected user, the load-more spinner is stopped and nothing is
     * requested. Otherwise mPageAt is raised before the call, e.g. from 1 to 2. If page 2 comes
     * back empty or fails, getAuthRDataResult steps mPageAt back to 1, so the next load-more asks
     * for page 2 again.
     */
    private void loadMore() {
        if (mIndex == 0) {
            if (mAuthRSelectUser == null) {
                mRefresh.finishLoadMore();
                return;
            }
            mPresenter.getAuthRData(mDataType, mAuthRSelectUser.getId(), 20, ++mPageAt);
        }
    }

    /**
     * Reloads the current tab from scratch. Tab 0 resets mPageAt and re-fetches the granting
     * users; that result picks the first user and loads its first page. Tab 1 fetches the issued
     * authorizations.
     */
    private void loadRefresh() {
        switch (mIndex) {
            case 0:
                mPageAt = 1;
                mPresenter.getAuthRUser();
                break;
            case 1:
                mPresenter.getAuthIData();
                break;
        }
    }

    @Override
    public void getAuthRUserResult(AuthRResponse response) {
        // The issued tab's root and add button are hidden whatever the outcome, since this result
        // belongs to tab 0.
        mRefresh.finishRefresh();
        mIRoot.setVisibility(View.GONE);
        mIBtnAuth.setVisibility(View.GONE);
        if (response.isSuccess()) {
            if (response.getBody() != null && !response.getBody().isEmpty()) {
                mListEmpty.setVisibility(View.GONE);
                mRRoot.setVisibility(View.VISIBLE);
                mAuthRUser = response.getBody();
                // The first user in the response becomes the selection each time, replacing any
                // earlier choice made in the picker.
                mAuthRSelectUser = mAuthRUser.get(0);
                setAuthRView();
            } else {
                mListEmpty.setVisibility(View.VISIBLE);
                mRRoot.setVisibility(View.GONE);
            }
        } else {
            mListEmpty.setVisibility(View.VISIBLE);
            mRRoot.setVisibility(View.GONE);
            toast(response.getResult_msg());
        }
    }

    /**
     * Shows the selected granting user's name and authorization deadline, then requests page 1 of
     * that user's records with the current type; the reply lands in getAuthRDataResult.
     */
    private void setAuthRView() {
        mRTitle.setText(String.format("正在使用%s的授权", mAuthRSelectUser.getLicensorName()));
        mRName.setText(mAuthRSelectUser.getLicensorName());
        // The deadline arrives as a numeric string, is parsed to a long and is formatted as
        // yyyy-MM-dd HH:mm:ss. A non-numeric value throws NumberFormatException here.
        mRTime.setText(String.format("截止时间:%s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(mAuthRSelectUser.getAuthorizedDeadline()))));
        mPresenter.getAuthRData(mDataType, mAuthRSelectUser.getId(), 20, mPageAt = 1);
    }

    @Override
    public void getAuthRDataResult(AuthRDataResponse response) {
        mRefresh.finishRefresh();
        mRefresh.finishLoadMore();
        mRDataEmpty.setVisibility(View.GONE);
        mRListView.setVisibility(View.VISIBLE);
        if (response.isSuccess()) {
            // Page 1 replaces the list or shows the empty view. Later pages append. An empty later
            // page means nothing is left, so mPageAt is stepped back to the last page that had
            // data.
            if (mPageAt == 1) {
                if (response.getBody() != null && !response.getBody().isEmpty()) {
                    mRListView.setVisibility(View.VISIBLE);
                    mAuthRAdapter.setData(response.getBody());
                } else {
                    mAuthRAdapter.clear();
                    mRDataEmpty.setVisibility(View.VISIBLE);
                    mRListView.setVisibility(View.GONE);
                }
            } else {
                if (response.getBody() != null && !response.getBody().isEmpty()) {
                    mAuthRAdapter.addData(response.getBody());
                } else {
                    toast("加载完毕");
                    mPageAt--;
                }
            }
        } else {
            // On failure the page counter is rolled back only above page 1. The list is hidden
            // behind the empty view even if earlier pages were showing.
            if (mPageAt > 1) mPageAt--;
            mRDataEmpty.setVisibility(View.VISIBLE);
            mRListView.setVisibility(View.GONE);
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getAuthIDataResult(AuthIResponse response) {
        mRefresh.finishRefresh();
        mRRoot.setVisibility(View.GONE);
        mIBtnAuth.setVisibility(View.VISIBLE);
        if (response.isSuccess()) {
            if (response.getBody() != null && !response.getBody().isEmpty()) {
                mListEmpty.setVisibility(View.GONE);
                mIRoot.setVisibility(View.VISIBLE);
                mAuthIAdapter.setData(response.getBody());
            } else {
                mIRoot.setVisibility(View.GONE);
                mListEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure the issued root stays visible with whatever the adapter already held,
            // unlike tab 0, where failure shows the empty view.
            mListEmpty.setVisibility(View.GONE);
            mIRoot.setVisibility(View.VISIBLE);
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doTerminateAuthResult(BooleanResponse response) {
        // The server message is shown either way. Only a successful termination reloads the
        // current tab, so the list reflects the change.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            loadRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the call is wrapped and any exception is only logged.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            LogUtils.info(e.getMessage());
        }
    }

    /**
     * Its filter holds only BROADCASTTAG, and every broadcast it receives triggers loadRefresh for
     * whichever tab is selected.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRefresh();
        }
    };
}
