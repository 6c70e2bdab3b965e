/*
 * Shows source-data records in three tabs and lets the user sign several records from the first
 * tab at once. Each tab has its own page counter and patient-name filter. Tab 0 also filters by
 * mDocType, while tabs 1 and 2 each keep a data type. Every query goes through
 * mPresenter.getSourceData, and every reply comes back in getSourceDataResult, which uses mStatus
 * to pick the tab's page and then replaces or appends list rows. Batch signing runs in this order:
 * the batch button turns on check mode, the confirm button checks permissions, SccaKeyBoard
 * collects a password, the presenter signs, and a successful reply reloads the current tab.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;

import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.adapter.SignAdapter;
import com.torromex.nurse.base.MVPFragment;
import com.torromex.nurse.entity.Constant;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.HomeDocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.contract.ISignContract;
import com.torromex.nurse.mvp.presenter.SignPresenter;
import com.torromex.nurse.mvp.ui.activity.DetailsActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import cn.com.torromex.util.LogUtils;
import com.torromex.nurse.util.PermissionUtil;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.torromex.nurse.view.SccaKeyBoard;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SignFragment extends MVPFragment<SignPresenter> implements ISignContract.ISignView {

    /**
     * Created once, eagerly, and returned by getInstance. Every caller shares this object, so
     * filters, pages and mDocType stay set for as long as the class is loaded.
     */
    private static final SignFragment mInstance = new SignFragment();

    public static SignFragment getInstance() {
        return mInstance;
    }

    /**
     * The tab order fixes the positions 0, 1 and 2. mStatus copies the position, and every switch
     * on mStatus uses it to choose which set of per-tab fields applies.
     */
    public TabLayout mTabLayout;

    private View mListEmpty;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private SignAdapter mSignAdapter;
    private View mHeader0, mHeader1, mHeader2;

    /**
     * Page counters, one per tab. Refreshes, searches and filter changes reset them to 1, and
     * loadMore increments them before requesting. getSourceDataResult reads the current tab's
     * counter to choose between replacing and appending rows.
     */
    private int mPageAt0 = 1, mPageAt1 = 1, mPageAt2 = 1;
    /**
     * The data type sent for tabs 1 and 2, parsed from the spinner key "1" or "2". Tab 0 always
     * sends 1.
     */
    private int mDataType1 = 1, mDataType2 = 1;

    /**
     * Copies the selected tab index so that loadMore, loadRefresh and getSourceDataResult use the
     * fields of the right tab.
     */
    private int mStatus = 0;

    /**
     * Trimmed patient-name filters, one per tab. Each is an empty string while its search box is
     * blank.
     */
    private String mPatientName0 = "", mPatientName1 = "", mPatientName2 = "";

    private RelativeLayout mRlSpinner0;
    private EditText mEtName0, mEtName1, mEtName2;
    private DocTypeAdapter mDocTypeAdapter0, mDocTypeAdapter1, mDocTypeAdapter2;
    private DIYSpinner mSpinner0, mSpinner1, mSpinner2;
    private View mSignBottomCheck;
    private CheckBox mCheck;
    private TextView mTvCheck, mBatchSign, mTvComfirm;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_sign;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        // The presenter is created here because initView already sends the first query through it.
        mPresenter = new SignPresenter(this);
        // Because the instance is static, mDocType is null only the first time. Later view
        // creations keep the type picked earlier. The default has key "" and the same label that
        // getDocTypeResult puts first in the spinner list.
        if (mDocType == null) {
            mDocType = new DocTypeResponse.DocType();
            mDocType.setKey("");
            mDocType.setVal("全部数据");
        }
    }

    /**
     * Document-type filter for tab 0. Its key goes into each tab-0 query. Spinner picks and
     * loadDocType replace it.
     */
    private DocTypeResponse.DocType mDocType;

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        View header = findView(R.id.sign_header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Moves the header down by the status-bar height so it sits below the status bar.
        lp.topMargin = QMUIStatusBarHelper.getStatusbarHeight(getActivity());

        mTabLayout = findView(R.id.sign_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("待签名"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("废弃"));

        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.sign_smart_refresh);
        mListView = findView(R.id.sign_recycle);
        mListView.setAdapter(mSignAdapter = new SignAdapter(getActivity()));

        mHeader0 = findView(R.id.sign_header_0);
        mHeader1 = findView(R.id.sign_header_1);
        mHeader2 = findView(R.id.sign_header_2);

        mRlSpinner0 = findView(R.id.sign_rl_data0);
        mEtName0 = findView(R.id.sign_et_name0);
        mSpinner0 = findView(R.id.sign_curr_data0);
        mEtName1 = findView(R.id.sign_et_name1);
        mSpinner1 = findView(R.id.sign_curr_data1);
        mEtName2 = findView(R.id.sign_et_name2);
        mSpinner2 = findView(R.id.sign_curr_data2);

        mSignBottomCheck = findView(R.id.sign_bottom_check);
        mCheck = findView(R.id.sign_check);
        mTvCheck = findView(R.id.sign_tv_check);
        mBatchSign = findView(R.id.sign_batch_sign);
        mTvComfirm = findView(R.id.sign_tv_comfirm);

        // TabLayout selects the first tab added, so this normally gives 0, and the first load uses
        // the tab-0 fields.
        mStatus = mTabLayout.getSelectedTabPosition();
        mPresenter.getSourceData(1, mPageAt0, 10000, mDocType.getKey(), mPatientName0, mStatus);

    }

    @Override
    protected void initData() {
        // Spinner 0's adapter stays empty until getDocTypeResult fills it from the server.
        // Spinners 1 and 2 share the fixed two-item list below, whose keys "1" and "2" their
        // listeners parse into mDataType1 and mDataType2.
        mSpinner0.setAdapter(mDocTypeAdapter0 = new DocTypeAdapter(getActivity()));
        mSpinner1.setAdapter(mDocTypeAdapter1 = new DocTypeAdapter(getActivity()));

        List<DocTypeResponse.DocType> list = new ArrayList<>();
        DocTypeResponse.DocType docType;

        docType = new DocTypeResponse.DocType();
        docType.setKey("1");
        docType.setVal("当前数据");
        list.add(docType);

        docType = new DocTypeResponse.DocType();
        docType.setKey("2");
        docType.setVal("历史数据");
        list.add(docType);

        mDocTypeAdapter1.setData(list);
        mSpinner2.setAdapter(mDocTypeAdapter2 = new DocTypeAdapter(getActivity()));
        mDocTypeAdapter2.setData(list);
        // The reply arrives in getDocTypeResult, which fills mDocTypeAdapter0.
        mPresenter.getDocType();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On tab 0 the batch button's label shows whether check mode is active. Other tabs have no
        // check mode, so they always reload.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            // Skip refreshing while batch selection is in progress
            if ("批量签名".equals(mBatchSign.getText().toString()))
                loadRefresh();
        } else {
            loadRefresh();
        }
    }

    @Override
    protected void setListener() {
        // On a tab change, the handler resets that tab's page to 1, stores the position in
        // mStatus, queries with that tab's filters and shows only that tab's header. mRlSpinner0
        // stays visible only on tab 0.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        mPresenter.getSourceData(1, mPageAt0 = 1, 10000, mDocType.getKey(), mPatientName0, mStatus = tab.getPosition());
                        mHeader0.setVisibility(View.VISIBLE);
                        mHeader1.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.VISIBLE);
                        mEtName0.requestFocus();
                        mBatchSign.setText("批量签名");
                        break;
                    case 1:
                        mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 10000, "", mPatientName1, mStatus = tab.getPosition());
                        mHeader1.setVisibility(View.VISIBLE);
                        mEtName1.requestFocus();
                        mHeader0.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.GONE);
                        break;
                    case 2:
                        mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 10000, "", mPatientName2, mStatus = tab.getPosition());
                        mHeader2.setVisibility(View.VISIBLE);
                        mEtName2.requestFocus();
                        mHeader0.setVisibility(View.GONE);
                        mHeader1.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.GONE);
                        break;
                }
                // Every tab change leaves check mode, turns refresh and load-more back on, and
                // clears the rows shown for the previous tab.
                mSignAdapter.showCheck(false);
                mSignBottomCheck.setVisibility(View.GONE);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                mSignAdapter.clear();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // On search or unspecified editor actions, the listener stores the trimmed name, restarts
        // at page 1 and reloads. Returning true consumes the action, and other actions fall
        // through to the default handling.
        mEtName0.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String name = mEtName0.getText().toString().trim();
                mPatientName0 = TextUtils.isEmpty(name) ? "" : name;
                mPageAt0 = 1;
                mPresenter.getSourceData(1, mPageAt0, 10000, mDocType.getKey(), mPatientName0, mStatus);
                return true;
            }
            return false;
        });

        mEtName1.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String name = mEtName1.getText().toString().trim();
                mPatientName1 = TextUtils.isEmpty(name) ? "" : name;
                mPageAt1 = 1;
                mPresenter.getSourceData(mDataType1, mPageAt1, 10000, "", mPatientName1, mStatus);
                return true;
            }
            return false;
        });

        mEtName2.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String name = mEtName2.getText().toString().trim();
                mPatientName2 = TextUtils.isEmpty(name) ? "" : name;
                mPageAt2 = 1;
                mPresenter.getSourceData(mDataType2, mPageAt2, 10000, "", mPatientName2, mStatus);
                return true;
            }
            return false;
        });

        // The label toggles check mode. Entering check mode needs the presenter to be finished;
        // otherwise the long-running batch notice (type 2) appears instead. While check mode is
        // on, pull-to-refresh and load-more are off so the list is not reloaded under the checked
        // items.
        mBatchSign.setOnClickListener(v -> {
            if ("批量签名".equals(mBatchSign.getText().toString())) {
                if (!mPresenter.isFinish()) {
                    showBatchDialog(2);
                    return;
                }
                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mSignAdapter.showCheck(true);
                // Each time check mode starts, the select-all box begins unchecked.
                mCheck.setChecked(false);
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
            } else {
                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mSignAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
            }
        });

        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user tap reaches the adapter. The adapter's check listener calls
            // mCheck.setChecked when the select-all state changes, and without this test that call
            // would loop back and overwrite the individual picks.
            if (buttonView.isPressed()) {
                mSignAdapter.setCheck(isChecked);
                mTvCheck.setText(isChecked ? "全不选" : "全选");
            }
        });

        // Both permissions must already be granted to go straight to signing. If either is
        // missing, an explanatory dialog appears first.
        mTvComfirm.setOnClickListener(v -> {
            //读取权限检测
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };
            if (PermissionUtil.lacksPermissions(getActivity(), permissions)) {
                showPermissionsDialog();
            } else
                onPermissionSucc();
        });

        // The lambda parameter hides the field of the same name, so the field is written and read
        // through this.mDocType.
        mDocTypeAdapter0.setOnItemClickListener((view, position, mDocType) -> {
            mSpinner0.dismiss();
            mSignAdapter.clear();
            mSpinner0.setContent(mDocType.getVal());
            this.mDocType = mDocType;
            mPresenter.getSourceData(1, mPageAt0 = 1, 10000, this.mDocType.getKey(), mPatientName0, mStatus);
        });

        mDocTypeAdapter1.setOnItemClickListener((view, position, type) -> {
            mSpinner1.dismiss();
            mSpinner1.setContent(type.getVal());
            // This adapter only holds the fixed list with keys "1" and "2", so parseInt gives 1 or
            // 2.
            mDataType1 = Integer.parseInt(type.getKey());
            mSignAdapter.clear();
            mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 10000, "", mPatientName1, mStatus);
        });

        mDocTypeAdapter2.setOnItemClickListener((view, position, type) -> {
            mSpinner2.dismiss();
            mSpinner2.setContent(type.getVal());
            mDataType2 = Integer.parseInt(type.getKey());
            mSignAdapter.clear();
            mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 10000, "", mPatientName2, mStatus);
        });

        mSignAdapter.setOnItemClickListener((view, position, data) -> {
            DetailsActivity.start(getActivity(), data);
        });

        mSignAdapter.setOnCheckListener(checkAll -> {
            mTvCheck.setText(checkAll ? "全不选" : "全选");
            mCheck.setChecked(checkAll);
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
     * The counter is incremented before the request, so the reply sees a page above 1 and appends
     * rows. For example, mPageAt1 goes from 1 to 2.
     */
    private void loadMore() {
        switch (mStatus) {
            case 0:
                mPresenter.getSourceData(1, ++mPageAt0, 10000, mDocType.getKey(), mPatientName0, mStatus);
                break;
            case 1:
                mPresenter.getSourceData(mDataType1, ++mPageAt1, 10000, "", mPatientName1, mStatus);
                break;
            case 2:
                mPresenter.getSourceData(mDataType2, ++mPageAt2, 10000, "", mPatientName2, mStatus);
                break;
        }
    }

    /**
     * Each branch resets the current tab's page to 1 and reloads it. After that, if the host is
     * MainActivity, it is asked to refresh its summary data.
     */
    private void loadRefresh() {
        switch (mStatus) {
            case 0:
                mPresenter.getSourceData(1, mPageAt0 = 1, 10000, mDocType.getKey(), mPatientName0, mStatus);
                break;
            case 1:
                mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 10000, "", mPatientName1, mStatus);
                break;
            case 2:
                mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 10000, "", mPatientName2, mStatus);
                break;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity)
            ((MainActivity) activity).refreshSummeryData();
    }

    /**
     * Filters tab 0 by a document type supplied from outside. It maps the id to key and the name
     * to val, then shows tab 0.
     */
    public void loadDocType(HomeDocTypeResponse.DocType docType) {
        mSignAdapter.clear();
        mSpinner0.setContent(docType.getName());
        mDocType = new DocTypeResponse.DocType();
        mDocType.setKey(docType.getId());
        mDocType.setVal(docType.getName());
        // selectTab fires onTabSelected only if another tab was selected. Reselecting tab 0
        // reaches the empty onTabReselected, so the query below still loads the new filter in that
        // case.
        selectTab(0);
        mPresenter.getSourceData(1, mPageAt0 = 1, 10000, mDocType.getKey(), mPatientName0, mStatus);
    }

    @Override
    public void showBatchDialog(int type) {
        // Type 1 shows the in-progress text, and any other value shows the long
        // background-processing notice. This fragment passes 2 when the presenter is not finished.
        showLoading(true,
                type == 1 ? "批量签署中..." : "当前批量签署的数据较多，后台处理时间较长\n您可以进行其他操作，但请勿清理APP后台进程");
    }

    @Override
    public void dissBatchDialog() {
        dissLoading();
    }

    @Override
    public void getSourceDataResult(SourceDataResponse result) {
        // Both loading indicators stop whether the request succeeded or failed.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
        // pageAt stays 0 only when mStatus is outside 0 to 2, which leads to the append branch.
        int pageAt = 0;
        if (result.isSuccess()) {
            switch (mStatus) {
                case 0:
                    pageAt = mPageAt0;
                    break;
                case 1:
                    pageAt = mPageAt1;
                    break;
                case 2:
                    pageAt = mPageAt2;
                    break;
            }
            List<SourceDataResponse.SourceData> data = result.getBody().getList();
            // Page 1 replaces the rows and switches between the empty view and the list. Later
            // pages append without changing that visibility. For example, a refresh on tab 1 sets
            // mPageAt1 to 1 and replaces; a load-more then makes it 2 and appends.
            if (pageAt == 1) {
                if (data == null || data.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mSignAdapter.setData(data);
                }
            } else {
                mSignAdapter.addData(data);
            }
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void getDocTypeResult(DocTypeResponse result) {
        if (result.isSuccess()) {
            List<DocTypeResponse.DocType> data = result.getBody();
            // Adds an entry with empty key at position 0 of the returned list, matching the
            // default mDocType, and resets the spinner label to it.
            DocTypeResponse.DocType docType = new DocTypeResponse.DocType();
            docType.setKey("");
            docType.setVal("全部数据");
            data.add(0, docType);
            mDocTypeAdapter0.setData(data);
            mSpinner0.setContent("全部数据");
            LogUtils.info(data.toString());
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void signSourceDataResult(BaseResponse response) {
        // A successful single signing reloads the current tab from page 1 and refreshes the host
        // summary.
        if (response.isSuccess()) {
            toast("签署成功");
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void batchSignSourceDataResult(BaseResponse response) {
        // The batch result is handled the same way: on success the current tab reloads from page
        // 1.
        if (response.isSuccess()) {
            toast("签署成功");
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 选择Tab页的某一index
     */
    public void selectTab(int index) {
        // Selecting a different tab runs the onTabSelected handler, which reloads that tab.
        mTabLayout.selectTab(mTabLayout.getTabAt(index));
    }

    /**
     * Passed to requestPermissions. onRequestPermissionsResult does not compare requestCode
     * against it.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 276;

    /**
     * 申请权限
     */
    public void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        // Runtime permission requests exist only from API 23. Below that, this method requests
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions, MY_PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The first denied entry shows the failure dialog once and stops the check. If every entry
        // is granted, signing continues. With an empty permissions array the loop does not run,
        // granted stays true and signing continues.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                onPermissionFailed();
                break;
            }
        }

        if (granted)
            onPermissionSucc();
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. Its confirm button only closes it,
     * and there is no retry.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();

        dialogLayout.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * At least one checked id is needed; with none, only a toast appears and no keyboard is shown.
     */
    private void onPermissionSucc() {
        List checkList = mSignAdapter.getCheckIdList();
        if (checkList == null || checkList.isEmpty()) {
            toast("请至少选择一个");
            return;
        }

        // The fingerprint value and the default value are read from SPUtil under the "FINGERPIN"
        // key and the Constant.getCertPin() key.
        SccaKeyBoard.create(getActivity())
                .setOutSideClick(true)
                .setHidden(true)
                .setFinger(true, SPUtil.get("FINGERPIN", String.class))
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String passwd) {
                        // The stored user's id is passed through EncryptUtil.encryUserName before
                        // it goes to the presenter with the entered password and the checked ids.
                        User user = SPUtil.get("USER", User.class);
                        String userId = EncryptUtil.encryUserName(getActivity(), user.getId());
                        mPresenter.doBatchSignSourceData(userId, passwd, checkList);
                        // Check mode ends right after the request is handed to the presenter,
                        // without waiting for batchSignSourceDataResult.
                        mBatchSign.setText("批量签名");
                        mSignBottomCheck.setVisibility(View.GONE);
                        mSignAdapter.showCheck(false);
                        mRefresh.setEnableRefresh(true);
                        mRefresh.setEnableLoadMore(true);
                    }

                    @Override
                    public void finish() {
                        // The finish callback only reports the cancellation; check mode and the
                        // selections stay as they are.
                        toast("用户取消");
                    }
                })
                .build()
                .setDefault(SPUtil.get(Constant.getCertPin(), String.class))
                .show();
    }

    public boolean isFinish() {
        // The same presenter test that the batch button uses before entering check mode.
        return mPresenter.isFinish();
    }

    /**
     * Explains why the permissions are needed. Cancel leads to the failure dialog, and confirm
     * starts the system permission request.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView content = dialogLayout.findViewById(R.id.dialog_tv_content);
        content.setText(getString(R.string.main_note));

        dialogLayout.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });

        dialogLayout.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestPermissions();
        });
    }
}
