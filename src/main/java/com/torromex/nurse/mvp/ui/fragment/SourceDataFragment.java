/*
 * Shows a paged list of source-data records under three tabs: pending signature, signed and
 * discarded. Each tab keeps its own page counter and name filter. The pending tab also has a
 * doc-type filter, and the other two tabs have a current/history data type. Every list request
 * goes through SourceDataPresenter.getSourceData, and every reply lands in getSourceDataResult,
 * which reads mStatus to pick the page counter that decides between replacing and appending. Batch
 * mode shows checkboxes, collects the checked ids, asks for a PIN through SccaKeyBoard and calls
 * batchSign. A successful result, a pull-to-refresh or a BROADCASTTAG broadcast all reload the
 * current tab through loadRefresh.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;

import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.adapter.SourceDataAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.HomeDocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.contract.ISourceDataContract;
import com.torromex.nurse.mvp.presenter.SourceDataPresenter;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.SourceDataDetailsActivity;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.torromex.nurse.view.SccaKeyBoard;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 原始数据 [P7签名]
 */
public class SourceDataFragment extends MVPFragment<SourceDataPresenter> implements ISourceDataContract.ISourceDataView{

    /**
     * Created once when the class loads, so every caller of getInstance shares this object
     * together with its filters, page counters and selected doc type.
     */
    private static final SourceDataFragment mInstance = new SourceDataFragment();
    /**
     * Action the receiver listens for; a broadcast with this action only triggers loadRefresh and
     * its extras are ignored.
     */
    public static String BROADCASTTAG = "SignFragment-BROADCASTTAG";

    /**
     * 获取单例
     */
    public static SourceDataFragment getInstance(){
        // Returns the same object on every call.
        return mInstance;
    }

    /**
     * Tab positions 0, 1 and 2 are the values stored in mStatus, and loadMore, loadRefresh and
     * getSourceDataResult branch on them.
     */
    public TabLayout mTabLayout;

    /**
     * Shown in place of the list when a first-page reply has no rows.
     */
    private View mListEmpty;
    /** 刷新 */
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private SourceDataAdapter mSourceDataAdapter;

    /**
     * mSpinner0 picks the doc type for the pending tab; mSpinner1 and mSpinner2 pick current or
     * history data for the other two tabs.
     */
    private DIYSpinner mSpinner0, mSpinner1, mSpinner2;
    private RelativeLayout mRlSpinner0;
    /**
     * Doc-type filter sent only by the pending tab. beforeSetView gives it an all-data default,
     * and it is replaced by a mSpinner0 choice or by loadDocType.
     */
    private DocTypeResponse.DocType mDocType;
    private DocTypeAdapter mDocTypeAdapter0, mDocTypeAdapter1, mDocTypeAdapter2;
    private EditText mEtName0, mEtName1, mEtName2;
    /**
     * Exactly one header is made visible for the selected tab.
     */
    private View mHeader0,mHeader1,mHeader2;
    /**
     * One page counter per tab, each starting at 1. A tab switch, search, filter change or refresh
     * resets it to 1, and loadMore pre-increments it, so two load-mores on a fresh tab request
     * pages 2 and then 3.
     */
    private int mPageAt0 = 1, mPageAt1 = 1, mPageAt2 = 1;
    /**
     * First argument of getSourceData for tabs 1 and 2. It holds the key parsed from the spinner,
     * either 1 for current or 2 for history.
     */
    private int mDataType1 = 1, mDataType2 = 1;
    /** 当前选中的标签页：待签名、已签署、废弃 */
    private int mStatus = 0;
    /**
     * Trimmed search text per tab; a blank box is stored as an empty string.
     */
    private String mPatientName0 = "", mPatientName1 = "",  mPatientName2 = "";

    /**
     * Bottom bar with select-all and confirm, visible only in batch mode.
     */
    private View mSignBottomCheck;
    private CheckBox mCheck;
    /**
     * The label of mBatchSign doubles as the batch-mode flag, because its click handler compares
     * the text against "批量签名".
     */
    private TextView mTvCheck, mBatchSign, mTvComfirm;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCASTTAG);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        // The presenter has to exist before initView sends the first list request and initData
        // asks for doc types.
        mPresenter = new SourceDataPresenter(this);

        // The all-data default is only set when no doc type exists yet, so a type already chosen
        // on this shared instance is kept.
        if(mDocType == null){
            mDocType = new DocTypeResponse.DocType();
            mDocType.setKey("");
            mDocType.setVal("全部数据");
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_source_data;
    }

    @Override
    protected void initView() {

        // 待签名、已签署、废弃
        mTabLayout = findView(R.id.source_data_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("待签名"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("废弃"));

        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.source_data_smart_refresh);
        mListView = findView(R.id.source_data_recycle);
        // One adapter serves all three tabs; it is cleared on every tab switch and on every filter
        // change.
        mListView.setAdapter(mSourceDataAdapter = new SourceDataAdapter(getActivity()));

        mHeader0 = findView(R.id.source_data_header_0);
        mHeader1 = findView(R.id.source_data_header_1);
        mHeader2 = findView(R.id.source_data_header_2);

        mRlSpinner0 = findView(R.id.source_data_rl_data0);
        mEtName0 = findView(R.id.source_data_et_name0);
        mSpinner0 = findView(R.id.source_data_curr_data0);
        mEtName1 = findView(R.id.source_data_et_name1);
        mSpinner1 = findView(R.id.source_data_curr_data1);
        mEtName2 = findView(R.id.source_data_et_name2);
        mSpinner2 = findView(R.id.source_data_curr_data2);

        // 底部控制器
        mSignBottomCheck = findView(R.id.source_data_bottom_check);
        mCheck = findView(R.id.source_data_check);
        mTvCheck = findView(R.id.source_data_tv_check);
        mBatchSign = findView(R.id.source_data_batch_sign);
        mTvComfirm = findView(R.id.source_data_tv_comfirm);

        // 加载待签名的数据
        mPresenter.getSourceData(1, mPageAt0, 20, mDocType.getKey(), mPatientName0, mStatus = mTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void initData() {
        // The doc-type spinner stays empty until getDocTypeResult fills it.
        mSpinner0.setAdapter(mDocTypeAdapter0 = new DocTypeAdapter(getActivity()));
        mSpinner1.setAdapter(mDocTypeAdapter1 = new DocTypeAdapter(getActivity()));

        // One list is shared by the adapters of tabs 1 and 2. Its keys must stay numeric because
        // the item listeners run them through Integer.parseInt.
        List<DocTypeResponse.DocType> data = new ArrayList<>();
        DocTypeResponse.DocType docType = new DocTypeResponse.DocType();
        docType.setKey("1");
        docType.setVal("当前数据");
        data.add(docType);

        DocTypeResponse.DocType docType2 = new DocTypeResponse.DocType();
        docType2.setKey("2");
        docType2.setVal("历史数据");
        data.add(docType2);
        mDocTypeAdapter1.setData(data);

        mSpinner2.setAdapter(mDocTypeAdapter2 = new DocTypeAdapter(getActivity()));
        mDocTypeAdapter2.setData(data);

        // 查询数据类型
        mPresenter.getDocType();
    }

    @Override
    protected void setListener() {

        // 待签名、已签署、废弃
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Batch mode disables refresh and load-more, and a tab switch leaves batch mode
                // (showCheck(false) below), so both are turned back on here.
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);

                switch (tab.getPosition()){
                    case 0 :
                        // Each tab keeps its own name filter, and switching back reloads it from
                        // page 1. Only the pending tab sends the doc-type key, and the
                        // other two send "" for it.
                        mPresenter.getSourceData(1, mPageAt0 = 1, 20, mDocType.getKey(), mPatientName0, mStatus = tab.getPosition());

                        mHeader0.setVisibility(View.VISIBLE);
                        mHeader1.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.GONE);

                        mRlSpinner0.setVisibility(View.VISIBLE);
                        mEtName0.requestFocus();
                        mBatchSign.setText("批量签名");
                        break;

                    // Tab 1 sends mDataType1 as the first argument. It hides the doc-type spinner
                    // row because that filter belongs to the pending tab.
                    case 1 :
                        mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 20, "", mPatientName1, mStatus = tab.getPosition());

                        mHeader0.setVisibility(View.GONE);
                        mHeader1.setVisibility(View.VISIBLE);
                        mHeader2.setVisibility(View.GONE);

                        mRlSpinner0.setVisibility(View.GONE);
                        mEtName1.requestFocus();
                        break;

                    case 2 :
                        mPresenter.getSourceData(mDataType2, mPageAt2 = 1,20, "", mPatientName2, mStatus = tab.getPosition());

                        mHeader0.setVisibility(View.GONE);
                        mHeader1.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.VISIBLE);

                        mRlSpinner0.setVisibility(View.GONE);
                        mEtName2.requestFocus();
                        break;
                }

                // 都是初始化状态
                mSourceDataAdapter.showCheck(false);
                mSignBottomCheck.setVisibility(View.GONE);
                // 清空当前数据
                mSourceDataAdapter.clear();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing; a reload has to come from pull-to-refresh.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // IME_NULL covers the Enter key, and returning true consumes the action so the editor does
        // not handle it further.
        mEtName0.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {
                String name = mEtName0.getText().toString().trim();
                mPatientName0 = TextUtils.isEmpty(name) ? "" : name;
                // The counter is reset before the request so the reply counts as page 1 and
                // replaces the list.
                mPageAt0 = 1;
                mPresenter.getSourceData(1, 1,20, mDocType.getKey(), mPatientName0, mStatus);
                return true;
            }
            return false;
        });

        mEtName1.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {
                String name = mEtName1.getText().toString().trim();
                mPatientName1 = TextUtils.isEmpty(name) ? "" : name;
                mPageAt1 = 1;
                // Like the tab switch, this sends an empty doc-type key for this tab.
                mPresenter.getSourceData(mDataType1, 1,20, "", mPatientName1, mStatus);
                return true;
            }
            return false;
        });

        mEtName2.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {
                String name = mEtName2.getText().toString().trim();
                mPatientName2 = TextUtils.isEmpty(name) ? "" : name;
                mPageAt2 = 1;
                mPresenter.getSourceData(mDataType2, 1,20, "", mPatientName2, mStatus);
                return true;
            }
            return false;
        });

        // 批量签名
        mBatchSign.setOnClickListener(v -> {
            // The first click enters batch mode, and the next click, labelled "取消", leaves it.
            if("批量签名".equals(mBatchSign.getText().toString())){

                mBatchSign.setText("取消");
                // 显示控制器
                mSignBottomCheck.setVisibility(View.VISIBLE);
                // 显示选择框
                mSourceDataAdapter.showCheck(true);
                // 未选中
                mCheck.setChecked(false);
                // Refresh and load-more stay off while rows are being chosen, so the list is not
                // reloaded under the selection.
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
            }else{

                mBatchSign.setText("批量签名");
                // 隐藏控制器
                mSignBottomCheck.setVisibility(View.GONE);
                // 隐藏选择框
                mSourceDataAdapter.showCheck(false);

                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
            }
        });

        // 全选/全不选
        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
		    // Calls to setChecked from code, as in batch-mode entry and in the adapter's check
		    // listener, arrive without a press. They return here so they do not push a select-all
		    // or deselect-all back into every row.
		    if (!buttonView.isPressed()) {
                return;
            }

            // Checks or unchecks every row in the adapter at once.
            mSourceDataAdapter.setCheck(isChecked);
		    mTvCheck.setText(isChecked ? "全不选" : "全选");
		});

        // 确认批量签名
        mTvComfirm.setOnClickListener(v -> {

            // Ids of the checked rows, passed unchanged to batchSign.
            List baseIds = mSourceDataAdapter.getCheckIdList();
            if(baseIds == null || baseIds.isEmpty()){
                toast("请至少选择一个");
                return;
            }

            // The keyboard is preloaded with values stored in SPUtil under the keys from Config
            // for the certificate PIN, the fingerprint entry and the face entry.
            SccaKeyBoard.create(getActivity())
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        // Receives the entered PIN. The stored user's id is run through
                        // EncryptUtil.encryUserName and sent with the PIN and ids. The UI leaves
                        // batch mode at once, without waiting for batchP7SignResult.
                        @Override public void result(String P7Pin) {

                            mRefresh.setEnableRefresh(true);
                            mRefresh.setEnableLoadMore(true);

                            User user = SPUtil.get("USER", User.class);
                            String username = EncryptUtil.encryUserName(getActivity(),user.getId());
                            mPresenter.batchSign(username, P7Pin, baseIds);

                            // 提交批量签名后隐藏控制器
                            mBatchSign.setText("批量签名");
                            mSignBottomCheck.setVisibility(View.GONE);
                            mSourceDataAdapter.showCheck(false);
                        }

                        // Cancelling only shows a toast; batch mode, the selection and the
                        // disabled refresh stay as they were.
                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build().show();

        });

        // 数据类型
        mDocTypeAdapter0.setOnItemClickListener((view, position, mDocType) -> {
            mSpinner0.dismiss();
            mSourceDataAdapter.clear();
            mSpinner0.setContent(mDocType.getVal());
            // The lambda parameter shadows the field, so this.mDocType is needed to store the
            // choice.
            this.mDocType = mDocType;
            mPresenter.getSourceData(1, mPageAt0 = 1,20, this.mDocType.getKey(), mPatientName0,mStatus);
        });

        // 当前/历史
        mDocTypeAdapter1.setOnItemClickListener((view, position, mDocType) -> {
            mSpinner1.dismiss();
            mSpinner1.setContent(mDocType.getVal());
            // Choosing "历史数据" parses its key "2", so later requests from tab 1 send 2 as the first
            // argument until another choice is made.
            mDataType1 = Integer.parseInt(mDocType.getKey());
            mSourceDataAdapter.clear();
            mPresenter.getSourceData(mDataType1, mPageAt1 = 1,20, "", mPatientName1,mStatus);
        });

        // 当前/历史
        mDocTypeAdapter2.setOnItemClickListener((view, position, mDocType) -> {
            mSpinner2.dismiss();
            mSpinner2.setContent(mDocType.getVal());
            mDataType2 = Integer.parseInt(mDocType.getKey());
            mSourceDataAdapter.clear();
            mPresenter.getSourceData(mDataType2, mPageAt2 = 1,20, "", mPatientName2,mStatus);
        });

        // 数据详情
        mSourceDataAdapter.setOnItemClickListener((view, position, data) -> {
            // Opens the detail screen with fields copied from the tapped row.
            SourceDataDetailsActivity.start(getActivity(),
                    data.getId(),
                    data.getStatus(),
                    data.getPatientName(),
                    data.getDocTypeName(),
                    data.getPatientSex(),
                    data.getPatientAge(),
                    data.getCreateTime());
        });

        // The adapter reports whether every row is now checked. The setChecked call below comes
        // from code, so the isPressed guard keeps it from looping back into setCheck.
        mSourceDataAdapter.setOnCheckListener(isAll -> {
            mTvCheck.setText(isAll ? "全不选" : "全选");
            mCheck.setChecked(isAll);
        });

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
     * The counter of the current tab is incremented before the request, so the reply is read as a
     * later page and appended. For example, tab 2 on page 1 requests page 2.
     */
    private void loadMore() {
        switch (mStatus){

            case 0 :
                mPresenter.getSourceData(1, ++mPageAt0, 20, mDocType.getKey(), mPatientName0, mStatus);
                break;

            case 1 :
                mPresenter.getSourceData(mDataType1, ++mPageAt1, 20, "", mPatientName1, mStatus);
                break;

            case 2 :
                mPresenter.getSourceData(mDataType2, ++mPageAt2, 20, "", mPatientName2, mStatus);
                break;
        }
    }

    /**
     * Reloads only the current tab from page 1. It runs on pull-to-refresh, on the broadcast and
     * after a successful batch sign.
     */
    private void loadRefresh() {
        switch (mStatus){

            case 0 :
                mPresenter.getSourceData(1, mPageAt0 = 1, 20, mDocType.getKey(), mPatientName0, mStatus);
                break;

            case 1 :
                mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 20, "", mPatientName1, mStatus);
                break;

            case 2 :
                mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 20, "", mPatientName2, mStatus);
                break;
        }

        // instanceof is false for null, so the summary refresh is also skipped when the fragment
        // has no activity.
        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity){
            ((MainActivity) activity).refreshSummeryData();
        }
    }

    /**
     * 加载其它类型的数据
     */
    public void loadDocType(HomeDocTypeResponse.DocType docType) {
        // Copies the home screen's id and name into the key and value of a new DocType, then shows
        // that name on the spinner.
        mSourceDataAdapter.clear();
        mSpinner0.setContent(docType.getName());
        mDocType = new DocTypeResponse.DocType();
        mDocType.setKey(docType.getId());
        mDocType.setVal(docType.getName());
        // 切换为待签名
        selectTab(0);
        // When tab 0 is already selected, selectTab only reaches onTabReselected, which does
        // nothing, so this call performs the load.
        mPresenter.getSourceData(1, mPageAt0 = 1,20, mDocType.getKey(), mPatientName0,mStatus);
    }

    /**
     * Shared result handler for every list request, whatever triggered it. Only the latest request
     * answers (the presenter disposes the earlier one), so the reply is always for the current tab
     * and is read against that tab's page counter (mStatus). Page 1 replaces the list or shows the
     * empty view; any other page appends.
     */
    @Override
    public void getSourceDataResult(SourceDataResponse response) {
        // Both indicators are stopped for every reply, success or failure, whichever action
        // started the request.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();

        if(response.isSuccess()){
            // If mStatus is not 0, 1 or 2, page stays 0 and the reply is appended.
            int page = 0;

            switch (mStatus){

                case 0 :
                    page = mPageAt0;
                    break;

                case 1 :
                    page = mPageAt1;
                    break;

                case 2 :
                    page = mPageAt2;
                    break;
            }

            List<SourceDataResponse.SourceData> list = response.getBody().getList();
            // A non-empty page 1 replaces the rows; an empty one only switches to the empty view.
            // Earlier rows are cleared by the tab switch or the filter change that started the
            // request.
            if(page == 1){
                if(list == null || list.isEmpty()){
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else{
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mSourceDataAdapter.setData(list);
                }
            }else{
                // Later pages are appended and leave the visibility of the list and the empty view
                // unchanged.
                mSourceDataAdapter.addData(list);
            }
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getDocTypeResult(DocTypeResponse response) {

        if(response.isSuccess()){

            // 全部数据
            List<DocTypeResponse.DocType> list = response.getBody();

            DocTypeResponse.DocType doctype = new DocTypeResponse.DocType();
            doctype.setKey("");
            doctype.setVal("全部数据");
            // An all-data entry is inserted at index 0 of the returned list, so it is always the
            // first option.
            list.add(0, doctype);

            mDocTypeAdapter0.setData(list);

            // Only the label changes here; mDocType keeps whatever it already holds.
            mSpinner0.setContent("全部数据");
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void batchP7SignResult(BaseResponse response) {
        // On success, the current tab is reloaded from page 1 and the summary is refreshed as
        // well.
        if(response.isSuccess()){
            toast("签署成功");
            loadRefresh();
        }else{
            toast(response.getResult_msg());
        }
    }

    /**
     * Selecting by position runs through the same OnTabSelectedListener as a user tap.
     */
    public void selectTab(int index) {
        mTabLayout.selectTab(mTabLayout.getTabAt(index));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, and getActivity can be
        // null, so both failures are caught and only logged.
        try{
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 收到广播后刷新数据 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Every broadcast reloads the current tab, whatever the intent carries.
        @Override
        public void onReceive(Context context, Intent intent) {

            // 刷新数据
            loadRefresh();
        }
    };
}
