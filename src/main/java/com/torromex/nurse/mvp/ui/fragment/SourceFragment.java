/*
 * Shows the user's documents in three tabs (to be signed, signed, discarded) and runs batch
 * signing of selected rows. Each tab keeps its own page number and patient-name filter. Tab 0 also
 * filters by document type, while tabs 1 and 2 filter by a current/history data type. Every list
 * request goes through SourcePresenter.getSourceData, and getSourceDataResult uses mStatus to pick
 * the matching page counter. Batch signing runs through a fixed chain: selection mode, the
 * certificate check, an optional location check through getValidLocation, then either
 * BatchH5SignActivity or a password keyboard that calls batchSign. A broadcast carrying
 * BROADCASTTAG and each onResume reload the current tab.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.SPUtil;

import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.adapter.SourceAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISourceContract;
import com.torromex.nurse.mvp.presenter.SourcePresenter;
import com.torromex.nurse.mvp.ui.activity.BatchH5SignActivity;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.SourceDetailsActivity;
import com.torromex.nurse.mvp.ui.dialog.BatchSignDialog;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.torromex.nurse.view.SccaKeyBoard;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SourceFragment extends MVPFragment<SourcePresenter> implements ISourceContract.ISourceView {

    /**
     * Created once when the class loads; getInstance always returns this same object, so every
     * field value, filters and page counters included, stays for as long as the instance is
     * reused.
     */
    private static final SourceFragment mInstance = new SourceFragment();

    /**
     * Holds the latest successful certificate status from fetchUserCertStatusResult. It stays null
     * until one succeeds, and while it is null both no-cert checks skip their dialog and go
     * straight to H5 signing.
     */
    private UserCertStatusResponse response;

    public static SourceFragment getInstance() {
        return mInstance;
    }

    /**
     * Action matched by the receiver registered in beforeSetView. A broadcast with this action
     * reloads the current tab from page 1.
     */
    public static String BROADCASTTAG = "SourceFragment-BROADCASTTAG";

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The receiver is registered on the host activity and unregistered in onDestroy, so the
        // two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCASTTAG);
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        mPresenter = new SourcePresenter(this);
        // Seeds the tab-0 document type with key "" and the label for all data, the same entry
        // getDocTypeResult later puts first in the spinner. It is only set while null, so a reused
        // instance keeps the last chosen type. Tab-0 requests read mDocType.getKey(), so this must
        // run before any listener fires.
        if (mDocType == null) {
            mDocType = new DocTypeResponse.DocType();
            mDocType.setKey("");
            mDocType.setVal("全部数据");
        }
    }

    /**
     * loadRefresh re-reads the selected tab, so a broadcast always reloads whichever tab is
     * showing.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadRefresh();
        }
    };

    public TabLayout mTabLayout;

    private View mListEmpty;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private SourceAdapter mSourceAdapter;

    /**
     * One filter header per tab. Only the selected tab's header is visible.
     */
    private View mHeader0, mHeader1, mHeader2;

    private RelativeLayout mRlSpinner0;

    private EditText mEtName0;
    private DIYSpinner mSpinner0;
    private DocTypeAdapter mDocTypeAdapter0;

    private EditText mEtName1;
    private DIYSpinner mSpinner1;
    private DocTypeAdapter mDocTypeAdapter1;

    private EditText mEtName2;
    private DIYSpinner mSpinner2;
    private DocTypeAdapter mDocTypeAdapter2;

    private View mSignBottomCheck;
    private CheckBox mCheck;
    private TextView mTvCheckCount, mTvCheck;
    private TextView mBatchSign, mTvComfirm;

    @Override
    protected void initView() {

        // Tabs are added in the order 0, 1, 2. These positions are the mStatus values that every
        // switch in this class relies on.
        mTabLayout = findView(R.id.source_table);
        // 设置tabMode
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("待签名"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("废弃"));
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.source_smart_refresh);
        mListView = findView(R.id.source_recycle);
        mListView.setAdapter(mSourceAdapter = new SourceAdapter(getActivity()));
        mHeader0 = findView(R.id.source_header_0);
        mHeader1 = findView(R.id.source_header_1);
        mHeader2 = findView(R.id.source_header_2);
        mRlSpinner0 = findView(R.id.source_rl_data0);
        mEtName0 = findView(R.id.source_et_name0);
        mSpinner0 = findView(R.id.source_curr_data0);
        mEtName1 = findView(R.id.source_et_name1);
        mSpinner1 = findView(R.id.source_curr_data1);
        mEtName2 = findView(R.id.source_et_name2);
        mSpinner2 = findView(R.id.source_curr_data2);

        mSignBottomCheck = findView(R.id.source_bottom_check);
        mCheck = findView(R.id.source_check);
        mTvCheckCount = findView(R.id.source_tv_count);
        mTvCheck = findView(R.id.source_tv_check);
        mBatchSign = findView(R.id.source_batch_sign);
        mTvComfirm = findView(R.id.source_tv_comfirm);
    }

    @Override
    protected void initData() {

        mSpinner0.setAdapter(mDocTypeAdapter0 = new DocTypeAdapter(getActivity()));
        // Fills spinner 0 asynchronously: getDocTypeResult sets the adapter data when the
        // presenter answers.
        mPresenter.getDocType();

        mSpinner1.setAdapter(mDocTypeAdapter1 = new DocTypeAdapter(getActivity()));
        // Keys "1" (current data) and "2" (historical data) are parsed with Integer.parseInt when
        // picked and become mDataType1 or mDataType2. The same list object backs both spinners 1
        // and 2.
        List<DocTypeResponse.DocType> docTypes1 = new ArrayList<>();
        DocTypeResponse.DocType docType1 = new DocTypeResponse.DocType();
        docType1.setKey("1");
        docType1.setVal("当前数据");
        docTypes1.add(docType1);
        DocTypeResponse.DocType docType2 = new DocTypeResponse.DocType();
        docType2.setKey("2");
        docType2.setVal("历史数据");
        docTypes1.add(docType2);
        mDocTypeAdapter1.setData(docTypes1);

        mSpinner2.setAdapter(mDocTypeAdapter2 = new DocTypeAdapter(getActivity()));
        mDocTypeAdapter2.setData(docTypes1);
    }

    /**
     * Page counters start at 1. loadMore pre-increments them, while tab switches, searches,
     * spinner picks and refreshes reset them to 1.
     */
    private int mPageAt0 = 1;
    private int mPageAt1 = 1;
    private int mPageAt2 = 1;
    /**
     * Data types for tabs 1 and 2, holding 1 or 2 from the spinner keys.
     */
    private int mDataType1 = 1;
    private int mDataType2 = 1;
    /**
     * Mirrors the selected tab position. getSourceDataResult and loadMore read it to choose the
     * counter and filters.
     */
    private int mStatus = 0;
    private DocTypeResponse.DocType mDocType;
    private String mPatientName0 = "";
    private String mPatientName1 = "";
    private String mPatientName2 = "";

    @Override
    protected void setListener() {

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Batch mode turns both gestures off, so they are turned back on whenever a tab is
                // picked.
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);

                switch (tab.getPosition()) {
                    case 0:
                        // Tab 0 always requests data type 1 and passes the document-type key. Tabs
                        // 1 and 2 pass "" as the key with their own data type. Every request uses
                        // page size 20, and mStatus is assigned inline from the tab position.
                        mPresenter.getSourceData(1, mPageAt0 = 1, 20,
                                mDocType.getKey(), mPatientName0, mStatus = tab.getPosition());
                        mHeader0.setVisibility(View.VISIBLE);
                        mHeader1.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.VISIBLE);
                        mEtName0.requestFocus();
                        mBatchSign.setText("批量签名");
                        break;
                    case 1:
                        mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 20,
                                "", mPatientName1, mStatus = tab.getPosition());
                        mHeader1.setVisibility(View.VISIBLE);
                        mHeader0.setVisibility(View.GONE);
                        mHeader2.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.GONE);
                        mEtName1.requestFocus();
                        break;
                    case 2:
                        mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 20,
                                "", mPatientName2, mStatus = tab.getPosition());
                        mHeader2.setVisibility(View.VISIBLE);
                        mHeader0.setVisibility(View.GONE);
                        mHeader1.setVisibility(View.GONE);
                        mRlSpinner0.setVisibility(View.GONE);
                        mEtName2.requestFocus();
                        break;
                }
                // Drops the rows and any batch selection when switching tabs, and hides the
                // checkboxes and the bottom bar.
                mSourceAdapter.clear();
                mSourceAdapter.showCheck(false);
                mSignBottomCheck.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mEtName0.setOnEditorActionListener((v, actionId, event) -> {
            // On a search or unspecified editor action, the trimmed text becomes this tab's stored
            // name filter, which later page loads and refreshes reuse. The page resets to 1 so the
            // result replaces the list. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String patiantName2 = mEtName0.getText().toString().trim();
                mPatientName0 = TextUtils.isEmpty(patiantName2) ? "" : patiantName2;
                mPageAt0 = 1;
                mPresenter.getSourceData(1, mPageAt0, 20,
                        mDocType.getKey(), mPatientName0, mStatus);
                return true;
            }
            return false;
        });

        mEtName1.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // Same search flow as tab 0, but for tab 1 with its data type and an empty
                // document-type key.
                String patiantName2 = mEtName1.getText().toString().trim();
                mPatientName1 = TextUtils.isEmpty(patiantName2) ? "" : patiantName2;
                mPageAt1 = 1;
                mPresenter.getSourceData(mDataType1, mPageAt1, 20,
                        "", mPatientName1, mStatus);
                return true;
            }
            return false;
        });

        mEtName2.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // Same search flow for tab 2.
                String patiantName2 = mEtName2.getText().toString().trim();
                mPatientName2 = TextUtils.isEmpty(patiantName2) ? "" : patiantName2;
                mPageAt2 = 1;
                mPresenter.getSourceData(mDataType2, mPageAt2, 20,
                        "", mPatientName2, mStatus);
                return true;
            }
            return false;
        });

        // 档案类型
        mDocTypeAdapter0.setOnItemClickListener((view, position, bean) -> {
            // Picking a document type stores it in mDocType and reloads tab 0 from page 1. The
            // list is cleared first, so old rows don't stay while the request runs. Later loadMore
            // and loadRefresh calls for tab 0 reuse this type.
            mSpinner0.dismiss();
            mSourceAdapter.clear();
            mSpinner0.setContent(bean.getVal());
            mDocType = bean;
            mPresenter.getSourceData(1, mPageAt0 = 1, 20,
                    mDocType.getKey(), mPatientName0, mStatus);
        });

        // 当前数据 / 历史数据
        mDocTypeAdapter1.setOnItemClickListener((view, position, bean) -> {
            mSpinner1.dismiss();
            mSpinner1.setContent(bean.getVal());
            // The key must be numeric. Only "1" and "2" are supplied in initData, and any other
            // key would make parseInt throw.
            mDataType1 = Integer.parseInt(bean.getKey());
            mSourceAdapter.clear();
            mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 20,
                    "", mPatientName1, mStatus);
        });

        // 当前数据 / 历史数据
        mDocTypeAdapter2.setOnItemClickListener((view, position, bean) -> {
            mSpinner2.dismiss();
            mSpinner2.setContent(bean.getVal());
            mDataType2 = Integer.parseInt(bean.getKey());
            // Tab 2 keeps its own data type, so changing it here leaves tab 1's choice untouched.
            mSourceAdapter.clear();
            mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 20,
                    "", mPatientName2, mStatus);
        });

        // Opens the detail screen with the tapped row's id, status, patient fields and creation
        // time.
        mSourceAdapter.setOnItemClickListener((view, position, bean) -> SourceDetailsActivity
                .start(getActivity(), bean.getId(), bean.getStatus(), bean.getPatientName(), bean.getDocTypeName(),
                        bean.getPatientSex(), bean.getPatientAge(), bean.getCreateTime()));

        mSourceAdapter.setOnCheckListener(b -> {

            // The adapter reports a boolean that sets the select-all checkbox and its label. When
            // true, the label reads "select none"; otherwise it reads "select all".
            mTvCheck.setText(b ? "全不选" : "全选");
            mCheck.setChecked(b);
        });

        // 批量签名
        mBatchSign.setOnClickListener(v -> {

            // While BatchSignService.isSigning is set, the button only shows the progress dialog
            // and does not toggle selection mode.
            if (BatchSignService.isSigning) {

                new BatchSignDialog().show(getParentFragmentManager(), "BatchSignDialog");
                return;
            }

            // The button's own label is the mode flag. When it reads the batch-sign text, the
            // button enters selection mode: refresh and load-more are turned off so the rows stay
            // fixed, the adapter is filtered with a fixed string, and the maximum batch size is
            // shown. Otherwise it leaves selection mode, clears the filter and reloads.
            if ("批量签名".equals(mBatchSign.getText().toString())) {

                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mSourceAdapter.showCheck(true);
                mCheck.setChecked(false);
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
                mSourceAdapter.getFilter().filter("10086");
                mTvCheckCount.setText(String.format("批量签署最大支持%s条数据", mSourceAdapter.getMaxCount()));
            } else {

                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mSourceAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                mSourceAdapter.getFilter().filter("");
                loadRefresh();
            }
        });

        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Skips changes not made by a finger press, such as the setChecked calls in the check
            // listener and on entering batch mode. Only a user tap selects or clears every row.
            if (!buttonView.isPressed()) {
                return;
            }

            mSourceAdapter.setCheck(isChecked);

            mTvCheck.setText(isChecked ? "全不选" : "全选");
        });

        mTvComfirm.setOnClickListener(view -> {

            // With no checked ids, a toast asks for at least one selection and nothing else
            // happens.
            List<String> baseIds = mSourceAdapter.getCheckIdList();
            if (baseIds == null || baseIds.isEmpty()) {
                toast("请至少选择一个");
                return;
            }

            // When the certificate check fails, this method stops here without any further message
            // of its own.
            if (!CertStatusUtil.getInstance().isVolid(mContext)) {
                return;
            }

            // With geofencing on, the device location is fetched first and sent as
            // "longitude,latitude", for example 116.4 and 39.9 become "116.4,39.9".
            // getValidLocationResult then continues the same signing flow as the else branch.
            if (UiConfigUtil.isGeofence()) {
                LocationUtil.getLocation(mContext, new LocationUtil.OnLocationCallback() {
                    @Override
                    public void onStart() {
                        showLoading(false, "");
                    }

                    @Override
                    public void onFinish() {
                        dissLoading();
                    }

                    @Override
                    public void onGetAddress(LocationUtil.Location mLocation) {
                        // Kept so showNotAreaDialog can pass these coordinates to
                        // GeofenceActivity.
                        SourceFragment.this.mLocation = mLocation;
                        // 校验当前位置
                        mPresenter.getValidLocation(
                                String.format("%s,%s", mLocation.getLongitude(), mLocation.getLatitude()),
                                baseIds);
                    }

                    @Override
                    public void hasNoPermission() {
                        showLocationPermissionDialog();
                    }

                    @Override
                    public void onGpsDisabled() {
                        showGPSPermissionDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                    }
                });
            } else {

                // Under the new certificate standard, signing moves to BatchH5SignActivity unless
                // a known status says there is no certificate. Otherwise a certificate-password
                // keyboard is shown.
                if (UiConfigUtil.isCertNewStandard()) {
                    if (null != response && !response.getBody().isHasCert()) {
                        showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                        return;
                    }
                    BatchH5SignActivity.start(mContext, 4, baseIds);
                } else {

                    SccaKeyBoard
                            .create(getActivity())
                            .setOutSideClick(true)
                            .setTitle("请输入证书密码")
                            .setHidden(true)
                            .addListener(new SccaKeyBoard.OnResultListener() {
                                @Override
                                public void result(String pwd) {

                                    // After a password is entered, refresh is turned back on. The
                                    // user id is sent encrypted when both the stored DID value and
                                    // LDID are empty, and raw otherwise. The outcome arrives in
                                    // batchP7SignResult, and selection mode is left at once.
                                    mRefresh.setEnableRefresh(true);
                                    mRefresh.setEnableLoadMore(true);
                                    User user = SPUtil.get("USER", User.class);
                                    String userId = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))
                                            && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                    mPresenter.batchSign(userId, pwd, baseIds);
                                    mBatchSign.setText("批量签名");
                                    mSignBottomCheck.setVisibility(View.GONE);
                                    mSourceAdapter.showCheck(false);
                                }

                                @Override
                                public void finish() {
                                    // Closing the keyboard without a result only shows a "user
                                    // cancelled" toast and stays in selection mode.
                                    toast("用户取消");
                                }
                            })
                            .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                            .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                            .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                            .build()
                            .show();
                }
            }
        });

        // Pull-down reloads the current tab from page 1, and pull-up fetches its next page.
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

    @Override
    public void onResume() {
        super.onResume();

        // Under the new standard, every resume leaves selection mode and fetches the certificate
        // status again, so the no-cert checks use fresh data. The current tab reloads in both
        // modes.
        if (UiConfigUtil.isCertNewStandard()) {
            mBatchSign.setText("批量签名");
            mSignBottomCheck.setVisibility(View.GONE);
            mSourceAdapter.showCheck(false);
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(true);
            mPresenter.fetchUserCertStatus();
        }
        loadRefresh();
    }

    /**
     * Explains why location is needed. Confirming requests coarse and fine location. Full grant
     * restarts location, a partial grant or an ordinary denial opens app settings, and a permanent
     * denial shows showPermissionDeniedDialog.
     */
    private void showLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        // Only the two buttons can close this dialog, because both outside touches and the back
        // key are turned off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView content = contentView.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission);

        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(mContext).permission(
                    Permission.ACCESS_COARSE_LOCATION,
                    Permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // 全部授权后开始定位
                            if (allGranted) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            if (doNotAskAgain) {
                                showPermissionDeniedDialog();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }
                    });
        });
    }

    /**
     * Shown when GPS is off. Confirming opens the system location settings.
     */
    private void showGPSPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView content = contentView.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission_gps);

        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    /**
     * Shown after a permanent denial. Since the app can no longer ask, confirming opens app
     * settings.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView content = contentView.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission_denied);

        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            LocationUtil.gotoAppSettings(mContext);
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_source;
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        // Stops both indicators so a failed request doesn't leave a spinner running.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
    }

    /**
     * 上拉加载更多
     */
    private void loadMore() {
        // Pre-increments the current tab's page before requesting it, so page 1 becomes a request
        // for page 2. getSourceDataResult then sees a page above 1 and appends.
        switch (mStatus) {
            case 0:
                mPresenter.getSourceData(1, ++mPageAt0, 20,
                        mDocType.getKey(), mPatientName0, mStatus);
                break;
            case 1:
                mPresenter.getSourceData(mDataType1, ++mPageAt1, 20,
                        "", mPatientName1, mStatus);
                break;
            case 2:
                mPresenter.getSourceData(mDataType2, ++mPageAt2, 20,
                        "", mPatientName2, mStatus);
                break;
        }
    }

    private void loadRefresh() {
        // Re-reads the selected tab into mStatus, resets its page to 1 and reuses its stored
        // filters.
        mStatus = mTabLayout.getSelectedTabPosition();
        switch (mStatus) {
            case 0:
                mPresenter.getSourceData(1, mPageAt0 = 1, 20,
                        mDocType.getKey(), mPatientName0, mStatus);
                break;
            case 1:
                mPresenter.getSourceData(mDataType1, mPageAt1 = 1, 20,
                        "", mPatientName1, mStatus);
                break;
            case 2:
                mPresenter.getSourceData(mDataType2, mPageAt2 = 1, 20,
                        "", mPatientName2, mStatus);
                break;
        }
        FragmentActivity activity = getActivity();
        // The summary refresh runs only when the host is MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshSummeryData();
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // A failed response keeps the previously stored status.
        if (response.isSuccess()) {
            this.response = response;
        }
    }

    private void showNoCertDialog(String content) {
        CertApplyDialog dialog = CertApplyDialog.newInstance(content);
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "CertApplyDialog");
    }

    @Override
    public void getSourceDataResult(SourceDataResponse response) {

        // Both indicators are stopped whichever gesture started the request.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();

        if (response.isSuccess()) {

            // Picks the counter of the tab in mStatus. Page 1 replaces the list, or shows the
            // empty view when there are no records. Any later page is appended, for example
            // mPageAt1 == 2 after one loadMore on tab 1.
            int pageAt = 0;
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

            List<SourceDataResponse.SourceData> records = response.getBody().getList();
            if (pageAt == 1) {
                if (records == null || records.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    return;
                }
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mSourceAdapter.setData(records);
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mSourceAdapter.addData(records);
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getDocTypeResult(DocTypeResponse response) {

        if (response.isSuccess()) {
            // Inserts the all-data entry with key "" at index 0 of the returned list and shows its
            // label, matching the default mDocType from beforeSetView.
            List<DocTypeResponse.DocType> docTypes = response.getBody();
            DocTypeResponse.DocType docType = new DocTypeResponse.DocType();
            docType.setKey("");
            docType.setVal("全部数据");
            docTypes.add(0, docType);
            mDocTypeAdapter0.setData(docTypes);
            mSpinner0.setContent("全部数据");
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void batchP7SignResult(BaseResponse response) {
        // A successful batch signature reloads the current tab so signed rows leave the pending
        // list.
        if (response.isSuccess()) {
            toast("签署成功");
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    private LocationUtil.Location mLocation;
    @Override
    public void getValidLocationResult(BooleanResponse response, List<String> baseIds) {
        // Both the call and its boolean body must be true to continue, using the same certificate
        // branches as the non-geofence path.
        if (response.isSuccess() && response.isBody()) {
            if (UiConfigUtil.isCertNewStandard()) {
                if (null != this.response && !this.response.getBody().isHasCert()) {
                    showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                    return;
                }
                BatchH5SignActivity.start(mContext, 4, baseIds);
            } else {
                SccaKeyBoard
                        .create(getActivity())
                        .setOutSideClick(true)
                        .setTitle("请输入证书密码")
                        .setHidden(true)
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pwd) {

                                mRefresh.setEnableRefresh(true);
                                mRefresh.setEnableLoadMore(true);
                                User user = SPUtil.get("USER", User.class);
                                String userId = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))
                                        && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                mPresenter.batchSign(userId, pwd, baseIds);
                                mBatchSign.setText("批量签名");
                                mSignBottomCheck.setVisibility(View.GONE);
                                mSourceAdapter.showCheck(false);
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        })
                        .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                        .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                        .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                        .build()
                        .show();
            }
        } else {
            // Result code 3101 opens the out-of-area dialog with the server message. Any other
            // failure only shows a toast.
            if (REPORTED_NO_AREA == response.getResult_code()) {
                showNotAreaDialog(response.getResult_msg());
            } else {
                toast(response.getResult_msg());
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so the call is wrapped. Location updates are stopped afterwards.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationUtil.stop();
        super.onDestroy();
    }

    /**
     * 非目标区域
     */
    private static final int REPORTED_NO_AREA = 3101;

    /**
     * 不在目标区域的提示对话框
     */
    private void showNotAreaDialog(String content) {
        // An empty message shows no dialog.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView msg = contentView.findViewById(R.id.dialog_tv_content);
        msg.setText(content);

        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Passes the coordinates saved in onGetAddress, latitude first, to the geofence
            // screen.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }
}
