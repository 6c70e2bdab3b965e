/*
 * Shows the user's consent documents as a paged list in three tabs: doctor signing, patient
 * signing and signed. Users can filter the list by patient name and by current or historical data,
 * and can sign many documents at once. UI events call InformPresenter, which answers through the
 * IInformView callbacks in this class; those callbacks fill the adapter, open dialogs or continue
 * signing. loadRefresh and loadMore set the shared paging state (per-tab page counters, mStatus,
 * mDataType, mPatientName) before each request, and the result and error callbacks read it back.
 * Batch signing runs in this order: choose rows, check the certificate, optionally check the
 * geofence, then open either the H5 signing screen or a PIN keyboard followed by DunService PIN
 * and certificate calls.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.adapter.InformAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IInformContract;
import com.torromex.nurse.mvp.presenter.InformPresenter;
import com.torromex.nurse.mvp.ui.activity.BatchH5SignActivity;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.InformDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.InformQRActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.dialog.BatchSignDialog;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import cn.com.torromex.util.MediaHelper;
import cn.com.torromex.util.OnTimerListener;
import cn.com.torromex.util.TimerHelper;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.torromex.nurse.view.SccaKeyBoard;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

/**
 * The presenter type parameter ties mPresenter to InformPresenter; this class is the view the
 * presenter reports back to.
 */
public class InformFragment extends MVPFragment<InformPresenter> implements IInformContract.IInformView {
    /**
     * Created when the class loads, and getInstance returns it. Every caller therefore shares one
     * fragment object, together with its paging and filter state.
     */
    private static final InformFragment mInstance = new InformFragment();
    /**
     * The broadcast action this fragment listens for. Any broadcast with this action makes
     * mBroadcastReceiver reload page 1 of the selected tab.
     */
    public static String BROADCASTTAG = "InformFragment-BROADCASTTAG";
    private TextView mBatchSign;
    private TextView mTvCheckCount, mTvCheck, mTvComfirm;
    private CheckBox mCheck;
    private View mSignBottomCheck;
    private View mListEmpty;
    private RelativeLayout mBatchSignRoot;
    private EditText mEtName;
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private InformAdapter mInformAdapter;
    private DIYSpinner mDIYSpinner;
    private DocTypeAdapter mDocTypeAdapter;

    /**
     * One page counter per tab, for positions 0, 1 and 2. loadRefresh and tab switches reset a
     * counter to 1. loadMore pre-increments it, and onError steps it back when a load-more request
     * fails.
     */
    private int mPageAt0 = 1;
    private int mPageAt1 = 1;
    private int mPageAt2 = 1;
    /**
     * The elapsed value that TimerHelper.pause returns when playback pauses. The play dialog
     * passes it back as the starting offset when playback resumes.
     */
    private int mPauseTime = 0;
    /**
     * The server status for the selected tab: 0 for tab 0, 1 for tab 1 and 3 for tab 2; 2 is never
     * assigned here. getInformDataResult and onError use it to decide which page counter a
     * response belongs to.
     */
    private int mStatus = 0;
    /**
     * Holds 1 for current data or 2 for historical data. It comes from the spinner keys, and a tab
     * switch resets it to 1.
     */
    private int mDataType = 1;
    /**
     * The patient-name filter sent with each list request; an empty string means no filter. It is
     * set by the search box and cleared on every tab switch.
     */
    private String mPatientName = "";
    //是否显示批量签名
    private boolean isShowBatch = false;
    /**
     * The last location reported in the geofence path. showNotAreaDialog reads it to open
     * GeofenceActivity at that point.
     */
    private LocationUtil.Location mLocation;

    /**
     * The last successful certificate-status response; it stays null until
     * fetchUserCertStatusResult gets a success. While it is null, the new-standard checks do not
     * block signing.
     */
    private UserCertStatusResponse response;

    /**
     * 获取单例
     */
    public static InformFragment getInstance() {
        return mInstance;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created before any view exists, so listeners and onResume can call it
        // as soon as they run.
        mPresenter = new InformPresenter(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCASTTAG);
        // Registered on mContext here and unregistered in onDestroy. This keeps the receiver
        // active for the whole life of the fragment, not just while it is visible.
        mContext.registerReceiver(mBroadcastReceiver, filter);

        // Read once. It controls whether the batch-sign bar appears on tab 0, both here and on
        // every later selection of tab 0.
        isShowBatch = UiConfigUtil.isInformV2();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 of whichever tab is selected, with the current filters, and refreshes
            // the host's summary.
            loadRefresh();
        }
    };

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_inform;
    }

    @Override
    protected void initView() {
        mEtName = (EditText) findView(R.id.inform_et_name);
        mTabLayout = (TabLayout) findView(R.id.inform_table);
        // The three tabs are added in a fixed order. Positions 0, 1 and 2 map to statuses 0, 1 and
        // 3 in the tab listener, loadRefresh and loadMore, so reordering tabs means updating all
        // three.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("医生签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("患者签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("签署完成"));

        mSignBottomCheck = findView(R.id.inform_bottom_check);
        mCheck = findView(R.id.inform_check);
        mTvCheckCount = findView(R.id.inform_tv_count);
        mTvCheck = findView(R.id.inform_tv_check);
        mTvComfirm = findView(R.id.inform_tv_comfirm);
        mBatchSignRoot = findView(R.id.inform_rl_data);
        // Sets the initial visibility of the batch bar. The first tab is selected when created, so
        // this matches what tab 0 shows later.
        mBatchSignRoot.setVisibility(isShowBatch ? View.VISIBLE : View.GONE);
        mBatchSign = findView(R.id.inform_batch_sign);
        mRefresh = findView(R.id.inform_smart_refresh);
        mListEmpty = findView(R.id.list_empty_root);
        mListView = findView(R.id.inform_recycle);
        mInformAdapter = new InformAdapter(mContext);
        mListView.setAdapter(mInformAdapter);
        mDIYSpinner = findView(R.id.inform_spinner);
    }

    @Override
    protected void initData() {
        // The spinner options are built locally, not fetched. Their keys "1" and "2" become
        // mDataType through Integer.parseInt in the item click listener.
        mDocTypeAdapter = new DocTypeAdapter(getActivity());
        mDIYSpinner.setAdapter(mDocTypeAdapter);
        List<DocTypeResponse.DocType> docTypeList = new ArrayList<>();
        DocTypeResponse.DocType docType = new DocTypeResponse.DocType();
        docType.setKey("1");
        docType.setVal("当前数据");
        docTypeList.add(docType);
        DocTypeResponse.DocType docType2 = new DocTypeResponse.DocType();
        docType2.setKey("2");
        docType2.setVal("历史数据");
        docTypeList.add(docType2);
        mDocTypeAdapter.setData(docTypeList);
    }

    @Override
    protected void setListener() {
        // On every tab change: re-enable paging, clear the name filter and reset to current data,
        // request page 1 with the tab's status, then leave batch-check mode.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                mPatientName = "";
                mEtName.getText().clear();
                mDIYSpinner.setContent("当前数据");
                mDataType = 1;
                // The stored user supplies the number sent with every list request. The same
                // lookup is repeated in loadRefresh and loadMore.
                User user = SPUtil.get("USER", User.class);
                switch (tab.getPosition()) {
                    case 0:
                        mBatchSign.setText("批量签名");
                        mBatchSignRoot.setVisibility(isShowBatch ? View.VISIBLE : View.GONE);
                        mInformAdapter.setType(0);
                        // The assignments inside the call set mPageAt0 to 1 and mStatus to 0
                        // before the request goes out. getInformDataResult then sees page 1 and
                        // replaces the list rather than appending.
                        mPresenter.getInformData(mDataType, user.getNo(), mPageAt0 = 1, 20, mPatientName, mStatus = 0);
                        break;
                    case 1:
                        mBatchSignRoot.setVisibility(View.GONE);
                        mInformAdapter.setType(1);
                        // Tab 1 sets mStatus to 1 and hides the batch bar, so batch signing is
                        // only offered on tab 0.
                        mPresenter.getInformData(mDataType, user.getNo(), mPageAt1 = 1, 20, mPatientName, mStatus = 1);
                        break;
                    case 2:
                        mBatchSignRoot.setVisibility(View.GONE);
                        mInformAdapter.setType(2);
                        // Tab 2 sends status 3, not 2. The same mapping is hard-coded in loadMore
                        // and loadRefresh.
                        mPresenter.getInformData(mDataType, user.getNo(), mPageAt2 = 1, 20, mPatientName, mStatus = 3);
                        break;
                }
                // Batch-check mode is turned off and the adapter is cleared at once, so rows from
                // the previous tab do not show while the new request is in flight.
                mInformAdapter.showCheck(false);
                mSignBottomCheck.setVisibility(View.GONE);
                mInformAdapter.clear();
            }

            // No action here or in onTabReselected, so tapping the current tab again does not
            // reload it.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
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
        // Tapping a row and the SIGN action both open InformDetailsActivity with the same id, file
        // name, status and process status.
        mInformAdapter.setOnItemClickListener((view, position, inform) -> InformDetailsActivity.start(getActivity(), inform.getId(), inform.getFileName(),inform.getStatus(),inform.getProcessStatus()));
        mInformAdapter.setOnOperaListener((opera, position, inform) -> {
            switch (opera) {
                case SIGN:
                    InformDetailsActivity.start(getActivity(), inform.getId(), inform.getFileName(),inform.getStatus(),inform.getProcessStatus());
                    break;
                case QR:
                    InformQRActivity.start(getActivity(), inform.getId());
                    break;
                case PLAY:
                    // The presenter downloads the voice file and calls downloadVoiceResult with a
                    // local path, which opens the play dialog.
                    mPresenter.downloadVoice(inform);
                    break;
            }
        });

        // The adapter reports whether all rows are selected. The select-all checkbox and its label
        // follow: "全不选" (deselect all) when checked, "全选" (select all) otherwise. This setChecked
        // call does not loop back, because the checkbox listener ignores changes that are not
        // pressed.
        mInformAdapter.setOnCheckListener(checked -> {
            mTvCheck.setText(checked ? "全不选" : "全选");
            mCheck.setChecked(checked);
        });
        mDocTypeAdapter.setOnItemClickListener((view, position, type) -> {
            mInformAdapter.clear();
            mDIYSpinner.dismiss();
            mDIYSpinner.setContent(type.getVal());
            // Keys are "1" or "2" from initData, so this yields 1 or 2. A non-numeric key would
            // throw NumberFormatException.
            mDataType = Integer.parseInt(type.getKey());
            loadRefresh();
        });
        //输入框监听
        mEtName.setOnEditorActionListener((view, actionId, event) -> {
            // Both the search action and an unspecified action (such as a hardware enter) start a
            // search. Returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                mInformAdapter.clear();
                String input = mEtName.getText().toString().trim();
                // Input is trimmed, so whitespace-only text becomes "" and removes the name
                // filter.
                mPatientName = TextUtils.isEmpty(input) ? "" : input;
                loadRefresh();
                return true;
            }
            return false;
        });
        //批量签名点击事件
        mBatchSign.setOnClickListener(v -> {
            // While BatchSignService reports a signing run in progress, the button only opens the
            // progress dialog and the mode does not toggle.
            if (BatchSignService.isSigning) {
                BatchSignDialog dialog = new BatchSignDialog();
                dialog.show(getParentFragmentManager(), "BatchSignDialog");
                return;
            }
            // The button text doubles as the mode flag. "批量签名" means not in batch mode, and "取消"
            // (cancel) means in batch mode. Other code resets the mode by writing this exact text,
            // so it must match.
            if ("批量签名".equals(mBatchSign.getText().toString())) {
                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mInformAdapter.showCheck(true);
                mCheck.setChecked(false);
                // Pull-to-refresh and load-more are disabled so the list cannot change under the
                // user's selection.
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
                // Applies the adapter's filter with the fixed string "10086"; what it keeps is
                // decided inside InformAdapter. The empty-string filter in the other branch undoes
                // it.
                mInformAdapter.getFilter().filter("10086");
                // Shows the adapter's maximum selection count, for example "批量签署最大支持20条数据" when
                // getMaxCount returns 20.
                mTvCheckCount.setText(String.format("批量签署最大支持%s条数据", mInformAdapter.getMaxCount()));
            } else {
                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mInformAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                // Clears the filter, then reloads page 1 so the full list comes back with paging
                // re-enabled.
                mInformAdapter.getFilter().filter("");
                loadRefresh();
            }
        });
        //全选点击事件
        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only user taps get through. Programmatic setChecked calls from the adapter listener
            // or on entering batch mode return here and do not re-apply the selection.
            if (!buttonView.isPressed())
                return;
            mInformAdapter.setCheck(isChecked);
            mTvCheck.setText(isChecked ? "全不选" : "全选");
        });
        //完成批量签名
        mTvComfirm.setOnClickListener(v -> {
            // Ids of the checked rows. A null or empty list stops the flow with a "select at least
            // one" toast.
            List<String> list = mInformAdapter.getCheckIdList();
            if (list == null || list.isEmpty()) {
                toast("请至少选择一个");
                return;
            }
            //证书校验
            if (!CertStatusUtil.getInstance().isVolid(mContext))
                return;
            // 地理围栏
            if (UiConfigUtil.isGeofence()) {
                // Geofence path. The location arrives asynchronously, with a loading indicator
                // shown from onStart to onFinish. onGetAddress stores it in mLocation and asks the
                // presenter to validate it, and signing continues in getValidLocationResult.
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
                    public void onGetAddress(LocationUtil.Location location) {
                        mLocation = location;
                        // Sends longitude first, then latitude, joined by a comma. For example,
                        // longitude 104.06 and latitude 30.67 become "104.06,30.67".
                        mPresenter.getValidLocation(String.format("%s,%s", location.getLongitude(), location.getLatitude()), list);
                    }

                    @Override
                    public void hasNoPermission() {
                        // Missing location permission opens the explanation dialog, whose confirm
                        // button requests coarse and fine location.
                        showLocationPermissionDialog();
                    }

                    @Override
                    public void onGpsDisabled() {
                        showGPSPermissionDialog();
                    }

                    @Override
                    public void onError(String message) {
                        toast(message);
                    }
                });
                // Returning here means the geofence path never signs directly; only
                // getValidLocationResult can continue it.
                return;
            }
            // New standard. Signing is blocked only when a cached status exists and reports no
            // certificate; otherwise the checked ids go to BatchH5SignActivity with the value 5.
            if (UiConfigUtil.isCertNewStandard()) {
                if (response != null && !response.getBody().isHasCert()) {
                    showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                    return;
                }
                //开启H5签署页面
                BatchH5SignActivity.start(mContext, 5, list);
            } else {
                //证书pin码校验
                SccaKeyBoard.create(getActivity())
                        .setOutSideClick(true)
                        .setHidden(true)
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pin) {
                                // The PIN keyboard hands over the entered PIN, possibly pre-filled
                                // from the stored PIN, finger or face values given to the builder
                                // below.
                                User user = SPUtil.get("USER", User.class);
                                // The SDK user name is the user id. It is passed through
                                // EncryptUtil.encryUserName only when both the stored value under
                                // Config.getDID() and Config.getLDID() are empty.
                                String userName = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                //校验证书pin码
                                DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // A correct PIN ends batch-check mode before the
                                        // certificate is fetched, so the selection UI closes even
                                        // if the certificate call fails.
                                        mRefresh.setEnableRefresh(true);
                                        mRefresh.setEnableLoadMore(true);
                                        mBatchSign.setText("批量签名");
                                        mSignBottomCheck.setVisibility(View.GONE);
                                        mInformAdapter.showCheck(false);
                                        //获取签署证书
                                        DunService.getInstance().getCertWithUsername(userName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                                            // Only a non-null certificate leads to
                                            // presenter.batchSign, with the user name, PIN,
                                            // signing certificate and checked ids. The presenter's
                                            // result arrives in batchP1SignResult.
                                            @Override
                                            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                                //证书信息为空时不进行签署操作
                                                if (certInfoDataBean != null) {
                                                    //进行签署操作
                                                    mPresenter.batchSign(userName, pin, certInfoDataBean.info.signCert, list);
                                                } else {
                                                    // A null certificate dismisses any loading indicator
                                                    // and signs nothing.
                                                    dissLoading();
                                                }
                                            }

                                            @Override
                                            public void onError(String errCode) {
                                                // Certificate lookup errors are turned into text by
                                                // ErrorUtil, then the loading indicator is
                                                // dismissed.
                                                toast(ErrorUtil.getErrorMsg(errCode));
                                                dissLoading();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errCode) {
                                        // This error code gets its own "certificate password
                                        // wrong" message; every other code goes through
                                        // ErrorUtil.getErrorMsg. Batch mode stays on, so the user
                                        // can retry.
                                        if ("0x00000050".equals(errCode)) {
                                            toast("证书密码错误");
                                            return;
                                        }
                                        toast(ErrorUtil.getErrorMsg(errCode));
                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                // Closing the keyboard without a PIN only shows a "user cancelled"
                                // toast; the selection is kept.
                                toast("用户取消");
                            }
                        })
                        .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                        .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                        .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                        .build()
                        .show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under the new standard, each resume leaves batch mode and refetches the certificate
        // status before the reload. The reload itself happens on every resume.
        if (UiConfigUtil.isCertNewStandard()) {
            mBatchSign.setText("批量签名");
            mSignBottomCheck.setVisibility(View.GONE);
            mInformAdapter.showCheck(false);
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(true);

            mPresenter.fetchUserCertStatus();
        }
        loadRefresh();
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // Only successful responses replace the cache; a failed fetch leaves the previous value in
        // place.
        if (response.isSuccess())
            this.response = response;
    }

    private void showNoCertDialog(String message) {
        CertApplyDialog dialog = CertApplyDialog.newInstance(message);
        // Not cancelable, so the user must leave through the dialog's own buttons.
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "CertApplyDialog");
    }

    /**
     * 显示位置权限提示对话框
     */
    private void showLocationPermissionDialog() {
        // Built by hand on the shared tip layout, and not dismissable by touch or back. Confirm
        // closes it and requests coarse and fine location through XXPermissions.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView contentTextView = view.findViewById(R.id.dialog_tv_content);
        contentTextView.setText(R.string.location_permission);

        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(mContext)
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            // If all permissions are granted, location is restarted; a partial
                            // grant sends the user to the app settings page.
                            if (allGranted) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            // A permanent denial shows showPermissionDeniedDialog first; an
                            // ordinary denial goes straight to the app settings.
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
     * 显示GPS定位提示对话框
     */
    private void showGPSPermissionDialog() {
        // Same tip layout, shown when GPS is switched off; confirm opens the system location
        // settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView contentTextView = view.findViewById(R.id.dialog_tv_content);
        contentTextView.setText(R.string.location_permission_gps);

        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    /**
     * 显示权限被拒绝提示对话框
     */
    private void showPermissionDeniedDialog() {
        // Shown after a permanent location denial; confirm opens the app settings, where the
        // permission can still be granted.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView contentTextView = view.findViewById(R.id.dialog_tv_content);
        contentTextView.setText(R.string.location_permission_denied);

        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            LocationUtil.gotoAppSettings(mContext);
        });
    }

    private void loadMore() {
        User user = SPUtil.get("USER", User.class);
        // Works on the tab that is currently selected, so the counter and status always follow
        // what is on screen.
        int position = mTabLayout.getSelectedTabPosition();
        // 第三个标签页对应签署完成状态
        mStatus = position == 2 ? 3 : position;
        switch (position) {
            case 0:
                // Pre-increment. If mPageAt0 is 1, page 2 is requested and the counter is already
                // 2. onError steps it back to 1 if that request fails.
                mPresenter.getInformData(mDataType, user.getNo(), ++mPageAt0, 20, mPatientName, mStatus);
                break;
            case 1:
                mPresenter.getInformData(mDataType, user.getNo(), ++mPageAt1, 20, mPatientName, mStatus);
                break;
            case 2:
                mPresenter.getInformData(mDataType, user.getNo(), ++mPageAt2, 20, mPatientName, mStatus);
                break;
        }
    }

    private void loadRefresh() {
        User user = SPUtil.get("USER", User.class);
        int position = mTabLayout.getSelectedTabPosition();
        // 第三个标签页对应签署完成状态
        mStatus = position == 2 ? 3 : position;
        switch (position) {
            case 0:
                // Resets the tab's counter to 1 inside the call, with 20 rows per page.
                // getInformDataResult then replaces the adapter data instead of appending.
                mPresenter.getInformData(mDataType, user.getNo(), mPageAt0 = 1, 20, mPatientName, mStatus);
                break;
            case 1:
                mPresenter.getInformData(mDataType, user.getNo(), mPageAt1 = 1, 20, mPatientName, mStatus);
                break;
            case 2:
                mPresenter.getInformData(mDataType, user.getNo(), mPageAt2 = 1, 20, mPatientName, mStatus);
                break;
        }

        // 刷新汇总数据
        FragmentActivity activity = getActivity();
        // Also asks the host to refresh its summary, but only when the host is MainActivity; in
        // other hosts this step is skipped.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshSummeryData();
        }
    }

    /**
     * 接口错误
     */
    @Override
    public void onError(String message) {
        super.onError(message);
        // isLoading means a load-more request failed. Stepping the counter back lets the next
        // load-more ask for the same page again: a failed page 3 leaves the counter at 2, and the
        // next attempt requests 3. A failed refresh leaves the counter at 1.
        if (mRefresh.isLoading()) {
            if (mStatus == 0) mPageAt0--;
            else if (mStatus == 1) mPageAt1--;
            else if (mStatus == 3) mPageAt2--;
        }
        // Both indicators are stopped whether the failed request was a refresh or a load-more.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
    }

    @Override
    public void getInformDataResult(InformResponse response) {
        // Stopped before checking success, so a failed response still ends the pull or load
        // animation.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            int page = 0;
            // Picks the counter for the current status. An unmatched status leaves page at 0,
            // which falls to the append branch.
            switch (mStatus) {
                case 0:
                    page = mPageAt0;
                    break;
                case 1:
                    page = mPageAt1;
                    break;
                case 3:
                    page = mPageAt2;
                    break;
            }
            List<InformResponse.Inform> list = response.getBody().getList();
            // Page 1 either shows the empty view or replaces the adapter data. With an empty first
            // page, the adapter is not given the list; the list view is only hidden.
            if (page == 1) {
                if (list == null || list.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mInformAdapter.setData(list);
                }
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Later pages are appended, even when the server returns an empty or null list.
                mInformAdapter.addData(list);
            }
        } else {
            // Failure shows the server's message; the list and empty view stay as they were.
            toast(response.getResult_msg());
        }
    }

    private void showPlayDialog(InformResponse.Inform inform, final String path) {
        // Registers the downloaded file with MediaHelper before the dialog exists, so the first
        // tap on the play button can start it.
        MediaHelper.getInstance().addStream(path);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_play, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is DimenUtil.getWidth() minus DimenUtil.dip2px(40), replacing the MATCH_PARENT
        // width set just above.
        params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(40));
        window.setAttributes(params);

        dialog.show();

        ImageView mImgPlay = view.findViewById(R.id.dialog_img_play);

        // Runs when the timer finishes. It stops playback and resets the icon and tag to null, so
        // the next tap starts from the beginning.
        OnTimerListener voiceTime = new OnTimerListener() {
            @Override
            public void onFinish(boolean Cancelled, boolean Execute, String TimerTask) {
                MediaHelper.getInstance().stop(path);
                mImgPlay.setImageResource(R.mipmap.ic_play);
                mImgPlay.setTag(null);
            }
        };
        mImgPlay.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // The button tag is the player state. null means idle and starts playback, "start"
                // means playing and a tap pauses it, and "stop" means paused and a tap resumes it.
                if ("stop".equals(v.getTag())) {
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().resume(path);
                    // Resuming restarts the timer with the file's duration and the saved
                    // mPauseTime, so the timer carries on from where it paused.
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path), mPauseTime, voiceTime);
                } else if ("start".equals(v.getTag())) {
                    mImgPlay.setTag("stop");
                    mImgPlay.setImageResource(R.mipmap.ic_play);
                    MediaHelper.getInstance().pause(path);
                    // Pausing saves the timer's elapsed value for the next resume. mPauseTime is a
                    // field, so it is shared across every play dialog this fragment opens.
                    mPauseTime = TimerHelper.getInstance().pause();
                } else {
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().start(path);
                    // A fresh start runs the timer from 0.
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path), 0, voiceTime);
                }

            }
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Closing stops playback and clears all MediaHelper streams, not just this file.
            MediaHelper.getInstance().stop();
            MediaHelper.getInstance().clear();
        });
    }

    @Override
    public void downloadVoiceResult(InformResponse.Inform inform, String path) {
        // The presenter calls this after downloading a record's voice file; path is the local file
        // to play.
        showPlayDialog(inform, path);
    }

    @Override
    public void batchP1SignResult(BaseResponse response) {
        // A successful batch sign reloads page 1 of the current tab; a failure shows the server
        // message.
        if (response.isSuccess()) {
            toast("签署成功");
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Paired with the registration in beforeSetView. A null context or an unregistered
            // receiver throws, and the exception is caught and printed so destruction still
            // completes.
            Objects.requireNonNull(mContext).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getValidLocationResult(BooleanResponse response, List<String> list) {
        // Continues only when the request succeeds and the body is true. It then repeats the same
        // new-standard or PIN-keyboard branch as the confirm button, using the ids carried through
        // the presenter.
        if (response.isSuccess() && response.isBody()) {
            if (UiConfigUtil.isCertNewStandard()) {
                // Uses the cached certificate status; as in the confirm handler, a null cache does
                // not block signing.
                UserCertStatusResponse certStatus = this.response;
                if (certStatus != null && !certStatus.getBody().isHasCert()) {
                    showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                    return;
                }

                BatchH5SignActivity.start(mContext, 5, list);
            } else {
                SccaKeyBoard.create(getActivity())
                        .setOutSideClick(true)
                        .setHidden(true)
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pin) {
                                User user = SPUtil.get("USER", User.class);
                                // Same rule as the confirm handler: the id is encrypted only when
                                // both the stored DID value and LDID are empty.
                                String userName = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                //校验证书pin码
                                DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        mRefresh.setEnableRefresh(true);
                                        mRefresh.setEnableLoadMore(true);
                                        mBatchSign.setText("批量签名");
                                        mSignBottomCheck.setVisibility(View.GONE);
                                        // A correct PIN ends batch-check mode before the
                                        // certificate lookup, as in the confirm handler.
                                        mInformAdapter.showCheck(false);
                                        //获取签署证书
                                        DunService.getInstance().getCertWithUsername(userName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                                            @Override
                                            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                                                //证书信息为空时不进行签署操作
                                                if (certInfoDataBean != null) {
                                                    //进行签署操作
                                                    mPresenter.batchSign(userName, pin, certInfoDataBean.info.signCert, list);
                                                } else {
                                                    dissLoading();
                                                }
                                            }

                                            @Override
                                            public void onError(String errCode) {
                                                toast(ErrorUtil.getErrorMsg(errCode));
                                                dissLoading();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errCode) {
                                        // Same wrong-PIN code as in the confirm handler, with its
                                        // own message; all other codes go through ErrorUtil.
                                        if ("0x00000050".equals(errCode)) {
                                            toast("证书密码错误");
                                            return;
                                        }
                                        toast(ErrorUtil.getErrorMsg(errCode));
                                    }
                                });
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
            // Result code 3101 opens the geofence dialog with the server's message instead of a
            // toast. Any other failure, or a successful response whose body is false, only shows
            // the message.
            if (3101 == response.getResult_code()) {
                showNotAreaDialog(response.getResult_msg());
                return;
            }
            toast(response.getResult_msg());
        }
    }

    private void showNotAreaDialog(String message) {
        // No dialog when the server sent no message.
        if (TextUtils.isEmpty(message))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView contentTextView = view.findViewById(R.id.dialog_tv_content);
        contentTextView.setText(message);

        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Opens GeofenceActivity at the location saved during the check. It passes latitude
            // first, the reverse of the "longitude,latitude" string sent to getValidLocation.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }
}
