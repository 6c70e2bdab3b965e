/*
 * Runs the main screen: a bottom navigation bar swaps fragments into one container, two tab badges
 * show pending counts, and initData starts a chain of startup checks. The presenter makes the
 * server calls and answers through the IMainView callbacks (user info, hospital list, summary,
 * certificate, protocol), which update values kept through SPUtil and open dialogs. The last good
 * summary in summeryResponse decides whether hasBatchSign opens a sign-queue or batch-sign dialog.
 * If that check fires after the fragment state is saved, it is parked in mBatchSignPending and
 * replayed in onResume. A local broadcast receiver, live from onResume to onStop, shows an error
 * dialog when background batch signing reports a failure.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.torromex.app_upgrade.AppUpgrade;
import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.http.OkHttp3Utils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.SccaText;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.AppConfig;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CheckPRResponse;
import com.torromex.nurse.http.response.DunInitResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IMainContract;
import com.torromex.nurse.mvp.presenter.MainPresenter;
import com.torromex.nurse.mvp.ui.dialog.BatchSignErrorDialog;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.mvp.ui.dialog.MainBatchSignDialog;
import com.torromex.nurse.mvp.ui.dialog.SignQueueDialog;
import com.torromex.nurse.mvp.ui.fragment.AuthFragment;
import com.torromex.nurse.mvp.ui.fragment.HomeFragment;
import com.torromex.nurse.mvp.ui.fragment.InformFragment;
import com.torromex.nurse.mvp.ui.fragment.MineFragment;
import com.torromex.nurse.mvp.ui.fragment.SourceFragment;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.FingerUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class MainActivity extends MVPActivity<MainPresenter> implements IMainContract.IMainView {

    /** 旧版批量签署（SignPresenter）是否结束；isFinish() 同时看 BatchSignService 是否在签 */
    public static boolean isFinish = true;
    /**
     * True only when the static flag is set and BatchSignService reports no signing in progress;
     * both values are static, so a change by any component is seen by every caller.
     */
    public static boolean isFinish() { return isFinish && !BatchSignService.isSigning; }

    public BottomNavigationView mNavigationView;

    /**
     * Badge on the second navigation item, fed with the to-sign count; mBadgeView2 sits on the
     * third item and shows the inform count.
     */
    private TextView mBadgeView1;
    private TextView mBadgeView2;
    private List<Fragment> mFragments;
    private AlertDialog mFaceDialog;
    /**
     * Incremented each time a quick-login dialog is built; once it is above zero, hasQuickLogin
     * returns at once, so this activity instance schedules no further prompts after the first one
     * appears.
     */
    private int mQuickCount = 0;
    private AlertDialog mPermissionDialog;
    private AlertDialog mPermissionFailDialog;
    /**
     * Last successful summary; while it is null, hasBatchSign returns without showing anything.
     */
    private SummeryResponse summeryResponse;
    private SignQueueDialog mSignQueueDialog;
    private MainBatchSignDialog mBatchSignDialog;
    /**
     * Set when the delayed batch-sign check runs after the fragment state was saved, because
     * showing a DialogFragment then would throw; onResume clears it and runs the check.
     */
    private boolean mBatchSignPending = false;
    /**
     * Built without an explicit looper, so it uses the looper of the thread that constructs the
     * activity. hasQuickLogin posts what 100 or 200 after 120000 ms (two minutes); 100 shows the
     * face prompt text and 200 the fingerprint prompt text.
     */
    public Handler mQuickLoginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case 100:
                    showQuickLoginDialog("您还未开启人脸认证,是否需要开启");
                    break;
                case 200:
                    showQuickLoginDialog("您还未开启指纹认证,是否需要开启");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void beforeSetView() {
        // The presenter is created here so that initData and every result callback can use it.
        mPresenter = new MainPresenter(this);
        User user = SPUtil.get("USER", User.class);
        // Crash reports are tagged only when a stored user exists with a non-empty id.
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            CrashReport.setUserId(user.getId());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this);
        StateAppBar.setStatusBarLightMode(this, 0);
        mNavigationView = findView(R.id.main_bottom_view);
        mNavigationView.setSelectedItemId(R.id.main_home);
        // Whether the auth tab shows depends on the stored UI config; doGetUserInfoResult
        // evaluates it again when fresh config arrives.
        mNavigationView.getMenu().findItem(R.id.main_auth).setVisible(UiConfigUtil.isAuthorizedSign());
        mNavigationView.invalidate();

        // The first child of the navigation view is its menu view, and children 1 and 2 are the
        // second and third items, so the badges are tied to child order; reordering the menu moves
        // them to other tabs.
        BottomNavigationMenuView bottomNavigationMenuView1 = (BottomNavigationMenuView) mNavigationView.getChildAt(0);
        BottomNavigationItemView itemView1 = (BottomNavigationItemView) bottomNavigationMenuView1.getChildAt(1);
        // Inflated with attachToRoot false so the badge's layout params are built for the item
        // view, then added explicitly on the next line.
        View bedgeView1 = LayoutInflater.from(mContext).inflate(R.layout.layout_badge, itemView1, false);
        itemView1.addView(bedgeView1);
        mBadgeView1 = bedgeView1.findViewById(R.id.tv_badge);
        mBadgeView1.setVisibility(View.GONE);

        BottomNavigationItemView itemView2 = (BottomNavigationItemView) bottomNavigationMenuView1.getChildAt(2);
        View bedgeView2 = LayoutInflater.from(mContext).inflate(R.layout.layout_badge, itemView2, false);
        itemView2.addView(bedgeView2);
        mBadgeView2 = bedgeView2.findViewById(R.id.tv_badge);
        mBadgeView2.setVisibility(View.GONE);

        // The first fragment is added rather than replaced; every later tab switch replaces the
        // content of this same container.
        getSupportFragmentManager().beginTransaction().add(R.id.main_replace, HomeFragment.getInstance()).commit();
        // Uses the same status bar colour that the home case in setListener applies, so returning
        // to home looks the same as the first launch.
        StateAppBar.setStatusBarLightMode(this, Color.parseColor("#17CB8E"));
    }

    @Override
    protected void initData() {
        // The hospital-config refresh, update check and shield init run on every launch; the
        // certificate, quick-login and protocol checks run only when the new certificate standard
        // is off.
        mPresenter.getDunInit();
        checkAppUpdate();
        reNewHospitalConfig();
        if (!UiConfigUtil.isCertNewStandard()) {
            hasCert();
            hasQuickLogin();
            if (UiConfigUtil.isYibinAgreementV3()) {
                mPresenter.checkProtocolRecord();
            }
        }
        // Without MANAGE_EXTERNAL_STORAGE, the batch-sign check is skipped for this launch and the
        // permission prompt is shown instead.
        if (XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            if (UiConfigUtil.isHomeBatchSign()) {
                // Runs one second later on the main thread. If the summary has not arrived by
                // then, hasBatchSign returns quietly; switching back to the home tab runs the
                // check again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be gone by the time the delayed task runs.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Showing a dialog now would commit after onSaveInstanceState; the flag
                        // defers it to onResume.
                        if (getSupportFragmentManager().isStateSaved()) {
                            mBatchSignPending = true;
                            return;
                        }
                        hasBatchSign();
                    }
                }, 1000);
            }

        } else {
            showPermissionsDialog();
        }
    }

    /**
     * Guards run in order: the feature flag, a summary being present, non-zero counts, no
     * background signing, and no queue dialog already open. Example: toSign 3 and inform 2 with
     * isBatchSignQueue true opens SignQueueDialog with 5; toSign 0 and inform 0 opens nothing.
     */
    private void hasBatchSign() {
        if (!UiConfigUtil.isHomeBatchSign()) {
            return;
        }
        if (summeryResponse == null) {
            return;
        }

        if (summeryResponse != null && summeryResponse.getBody().getToSign() == 0 && summeryResponse.getBody().getInform() == 0) {
            return;
        }
        // 检查后台批量签署服务是否正在运行
        if (BatchSignService.isSigning) {
            return;
        }
        // 检查签署队列对话框是否正在显示
        if (mSignQueueDialog != null && mSignQueueDialog.getDialog() != null && mSignQueueDialog.getDialog().isShowing()) {
            return;
        }
        // 显示批量签和队列的对话框
        if (summeryResponse.getBody().isBatchSignQueue()) {
            // The queue dialog receives the sum of both counts, for example 3 + 2 = 5.
            mSignQueueDialog = SignQueueDialog.newInstance(summeryResponse.getBody().getToSign() + summeryResponse.getBody().getInform());
            mSignQueueDialog.setCancelable(false);
            mSignQueueDialog.show(getSupportFragmentManager(), "SignQueueDialog");
        } else {
            // The batch-sign dialog has its own open check and receives no counts.
            if (mBatchSignDialog != null && mBatchSignDialog.getDialog() != null && mBatchSignDialog.getDialog().isShowing()) {
                return;
            }
            mBatchSignDialog = new MainBatchSignDialog();
            mBatchSignDialog.setCancelable(false);
            mBatchSignDialog.show(getSupportFragmentManager(), "MainBatchSignDialog");
        }
    }


    /**
     * Asks the server for the hospital list when the stored hospital has a PS server but no id, or
     * has no note. Both branches make the same request, and configResult merges the answer. It
     * expects a hospital to be stored already.
     */
    private void reNewHospitalConfig() {
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        if (TextUtils.isEmpty(hospital.getId()) && !TextUtils.isEmpty(hospital.getPsServer())) {
            mPresenter.getHospital();
            return;
        }
        if (TextUtils.isEmpty(hospital.getNote())) {
            mPresenter.getHospital();
            return;
        }
    }

    /**
     * Replaces the stored hospital only with a server entry whose name, nurse server, PS server
     * and note all match it (any note matches when the stored note is empty), which refreshes
     * fields such as the id and note. When there are several
     * matches, the last one is kept.
     */
    @Override
    public void configResult(HospitalResponse response) {
        // A failed response leaves the stored hospital unchanged and shows nothing.
        if (response.isSuccess()) {
            HospitalResponse.Hospital xHospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            for (HospitalResponse.Hospital hospital : response.getBody()) {
                if (xHospital.getName().equals(hospital.getName()) &&
                        xHospital.getNurseServer().equals(hospital.getNurseServer()) &&
                        xHospital.getPsServer().equals(hospital.getPsServer()) &&
                        (TextUtils.isEmpty(xHospital.getNote()) || xHospital.getNote().equals(hospital.getNote()))) {
                    SPUtil.put("HOSPITAL", hospital);
                }
            }
        }
    }

    /**
     * A count above 99 is shown as "99+" (for example 150), and 5 is shown as "5". When hidden,
     * the text is set to "-1". Callers pass count > 0 as shouldShow, so a count of 0 hides the
     * badge.
     */
    private void setBadgeView(TextView tvBadge1, boolean shouldShow, int count) {
        if (shouldShow) {
            if (count > 99) {
                tvBadge1.setText("99+");
            } else {
                tvBadge1.setText(String.valueOf(count));
            }
            tvBadge1.setVisibility(View.VISIBLE);
        } else {
            tvBadge1.setText(String.valueOf(-1));
            tvBadge1.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        // Each selection swaps the fragment and sets the status bar colour; only the home case
        // runs hasBatchSign again.
        mNavigationView.setOnItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.main_home:
                    StateAppBar.setStatusBarLightMode(this, Color.parseColor("#17CB8E"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, HomeFragment.getInstance()).commit();
                    hasBatchSign();
                    break;
                case R.id.main_auth:
                    StateAppBar.setStatusBarLightMode(this, Color.parseColor("#ffffff"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, AuthFragment.getInstance()).commit();
                    break;
                case R.id.main_sign:
                    StateAppBar.setStatusBarLightMode(this, Color.parseColor("#ffffff"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, SourceFragment.getInstance()).commit();
                    break;
                case R.id.main_inform:
                    StateAppBar.setStatusBarLightMode(this, Color.parseColor("#ffffff"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, InformFragment.getInstance()).commit();
                    break;
                case R.id.main_own:
                    StateAppBar.setStatusBarLightMode(this, Color.parseColor("#ffffff"));
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_replace, MineFragment.getInstance()).commit();
                    break;
            }
            // 每次切换页面时判断证书
            if (!UiConfigUtil.isCertNewStandard()) {
                hasCert();
            }
            // Returning true marks the tapped item as selected.
            return true;
        });
    }

    @Override
    protected void onResume() {
        // User info and summary are fetched each time the screen returns, so the badges and stored
        // user stay current.
        super.onResume();
        User user = SPUtil.get("USER", User.class);
        mPresenter.getUserInfo(user.getNo());
        mPresenter.getSummeryData();
        // Registered here and unregistered in onStop, so progress broadcasts are handled only
        // while the activity is at least started.
        registerReceiver();
        if (mBatchSignPending) {
            mBatchSignPending = false;
            // This replay uses the summary already stored, not the one just requested above.
            hasBatchSign();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onDestroy unregisters again; exceptions from unregisterReceiver are swallowed.
        unregisterReceiver();
    }

    @Override
    public int onPressBack() {
        return 1;
    }

    @Override
    public void doGetUserInfoResult(LoginResponse response) {
        // The user body is stored first; its UI config is copied into the stored hospital only
        // when the list is non-empty, so an empty list keeps the previous config.
        if (response.isSuccess()) {
            SPUtil.put("USER", response.getBody());
            List<HospitalResponse.UIConfig> uiConfig = response.getBody().getUiConfig();
            if (uiConfig != null && !uiConfig.isEmpty()) {
                HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
                hospital.setUiConfig(uiConfig);
                SPUtil.put("HOSPITAL", hospital);
                // The auth tab visibility is evaluated again because the UI config it reads was
                // just replaced.
                mNavigationView.getMenu().findItem(R.id.main_auth)
                        .setVisible(UiConfigUtil.isAuthorizedSign());
                mNavigationView.invalidate();
            }
            AppConfig appConfig = response.getBody().getAppConfig();
            // AppConfig is stored only when present; a missing one keeps the previous value.
            if (appConfig != null) {
                SPUtil.put("APPCONFIG", appConfig);
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Home, Source, Inform and Mine fragment instances whether or
        // not they are attached; AuthFragment gets none.
        HomeFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        SourceFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        InformFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        MineFragment.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getDunInitResult(DunInitResponse response) {
        // The company id and config value are always applied on success; the server address is
        // applied only when all three parts are present, and a port of 0 counts as missing.
        if (response.isSuccess()) {
            User user = SPUtil.get("USER", User.class);
            DunInitResponse.Params params = response.getBody();
            DunService.getInstance().configSdkCompanyId(mContext, params.getConfigValue(), params.getId(), "C=CN,CN=SCCA,O=SCCA");
            // 服务端返回完整地址时才配置手机盾地址
            if (!TextUtils.isEmpty(params.getDunPostUrl()) &&
                    !TextUtils.isEmpty(params.getDunBusinessIp()) &&
                    params.getDunBusinessPort() != 0) {
                DunService.getInstance().configSdkAddress(params.getDunPostUrl(), params.getDunBusinessIp(), params.getDunBusinessPort());
            }

        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSummeryData(SummeryResponse summeryResponse) {
        // The stored summary is what hasBatchSign reads later; only successful responses replace
        // it.
        if (summeryResponse.isSuccess()) {
            this.summeryResponse = summeryResponse;
            // Badge 1 shows the to-sign count and badge 2 the inform count; each is hidden when
            // its count is zero or less.
            setBadgeView(mBadgeView1, summeryResponse.getBody().getToSign() > 0, summeryResponse.getBody().getToSign());
            setBadgeView(mBadgeView2, summeryResponse.getBody().getInform() > 0, summeryResponse.getBody().getInform());
        } else {
            toast(summeryResponse.getResult_msg());
        }
    }

    /**
     * Public so other screens can refresh the badges and summary after they change data.
     */
    public void refreshSummeryData() {
        mPresenter.getSummeryData();
    }

    public void checkAppUpdate() {
        // Passes the upgrade address and the value from UiConfigUtil.getCaUpdate() to AppUpgrade.
        AppUpgrade.getInstance().checkAppUpdate(mContext,
                "https://update.example:8142/v2/open/public/certtools/appVersion/upgrade/yhqandroid2/pc.txt",
                UiConfigUtil.getCaUpdate());
    }

    public void hasCert() {
        mPresenter.queryCert();
    }

    @Override
    public void getCertResult(CertResponse response) {
        // Checks run in order, and the first to match sets CertStatusUtil and stops. An empty list
        // sets -1; missing storage permission opens the permission prompt; "1" in expired sets 1;
        // "1" in updated sets 2; otherwise the on-device key check decides. Only the first
        // certificate in the list is inspected, and a failed response does nothing.
        if (response.isSuccess()) {
            boolean b = response.getBody() != null && !response.getBody().isEmpty();
            if (!b) {
                CertStatusUtil.getInstance().setCertVolid(-1);
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }

            if (!XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                showPermissionsDialog();
                return;
            }
            if ("1".equals(response.getBody().get(0).getExpired())) {
                showCertDialog("证书已过期,请前往更新证书");
                CertStatusUtil.getInstance().setCertVolid(1);
                return;
            }
            if ("1".equals(response.getBody().get(0).getUpdated())) {
                showCertDialog("证书即将过期,请前往更新证书");
                CertStatusUtil.getInstance().setCertVolid(2);
                return;
            }
            User user = SPUtil.get("USER", User.class);
            String id;
            // The user id is passed through EncryptUtil.encryUserName only when both the stored
            // DID value and LDID are empty; otherwise the raw id is used as the key name.
            if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) &&
                    TextUtils.isEmpty(Config.getLDID())) {
                id = EncryptUtil.encryUserName(mContext, user.getId());
            } else {
                id = user.getId();
            }

            // The key lookup uses the SM2 algorithm type; a success sets status 0.
            DunService.getInstance().keyExistWithUsername(id, SCCACertAlgType.SM2(), new CallBack() {
                @Override
                public void onSuccess(String result) {
                    CertStatusUtil.getInstance().setCertVolid(0);
                }

                @Override
                public void onError(String errorCode) {
                    // The first group of codes leaves the status and dialogs unchanged; the second
                    // group sets 3 with the lost-certificate message; any other code sets -1.
                    if ("0X00500000".equals(errorCode) || "0X00510000".equals(errorCode) ||
                            "0X00520000".equals(errorCode) || "0X00530000".equals(errorCode)) {
                        // 这些错误码不做处理
                    } else if ("0X00310000".equals(errorCode) || "0X00320000".equals(errorCode) || "0X00330000".equals(errorCode)) {
                        showCertDialog("本地证书丢失,请前往补办证书");
                        CertStatusUtil.getInstance().setCertVolid(3);
                    } else {
                        CertStatusUtil.getInstance().setCertVolid(-1);
                        showCertDialog("未检测到有效证书，请前往申请或更新证书");
                    }
                }
            });
        }
    }

    public void hasQuickLogin() {
        // Stops once a quick-login dialog has been shown in this activity.
        if (mQuickCount > 0) {
            return;
        }
        // When face is supported, it takes over and fingerprint is never checked. If no face is
        // enrolled, the prompt is scheduled whatever the biometric-login setting is. If a face is
        // enrolled, the prompt is scheduled only when biometric login is on and no face PIN is
        // stored.
        if (FaceHelper.getInstance().isSupport()) {
            if (!FaceHelper.getInstance().isEnrolled()) {
                mQuickLoginHandler.sendEmptyMessageDelayed(100, 120000);
                return;
            }
            String facePin = SPUtil.get(Config.getFacePin(), String.class);
            if (UiConfigUtil.isBiometricLogin() && TextUtils.isEmpty(facePin)) {
                mQuickLoginHandler.sendEmptyMessageDelayed(100, 120000);
            }
            return;
        }
        int fingerSecure = FingerUtil.checkSupport(mContext);
        // Result 0 schedules the prompt only when biometric login is on and no finger PIN is
        // stored; 1 and 2 do nothing; 3 and 4 always schedule it; any other value is ignored.
        switch (fingerSecure) {
            case 0:
                String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
                if (UiConfigUtil.isBiometricLogin() && TextUtils.isEmpty(fingerPin)) {
                    mQuickLoginHandler.sendEmptyMessageDelayed(200, 120000);
                }
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                mQuickLoginHandler.sendEmptyMessageDelayed(200, 120000);
                break;
            case 4:
                mQuickLoginHandler.sendEmptyMessageDelayed(200, 120000);
                break;
        }
    }

    public void showCertDialog(String msg) {
        // The tag lookup keeps a visible certificate dialog from being stacked by repeated checks,
        // such as one on each tab switch.
        CertApplyDialog dialog = (CertApplyDialog) getSupportFragmentManager().findFragmentByTag("CertApplyDialog");
        if (dialog != null && dialog.isAdded() && dialog.isVisible()) {
            return;
        }
        dialog = CertApplyDialog.newInstance(msg);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    private void showPermissionsDialog() {
        // A dialog already on screen is reused, so repeated calls from initData and getCertResult
        // show it once.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(contentView);
        mPermissionDialog = builder.create();
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mPermissionDialog.show();
        ((TextView) contentView.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.main_note));
        // Cancelling goes straight to the failure notice without requesting the permission.
        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            onPermissionFailed();
        });
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPermissionDialog.dismiss();
            // Only a full grant counts; a partial grant opens the failure notice, and a full one
            // notifies LogUtils.
            XXPermissions.with(getActivity()).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        onPermissionFailed();
                    } else {
                        LogUtils.onStoragePermissionGranted();
                    }
                }
            });
        });
    }

    /**
     * The single confirm button only dismisses this notice; nothing here requests the permission
     * again.
     */
    private void onPermissionFailed() {
        if (mPermissionFailDialog != null && mPermissionFailDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(contentView);
        mPermissionFailDialog = builder.create();
        mPermissionFailDialog.setCanceledOnTouchOutside(false);
        mPermissionFailDialog.setCancelable(false);
        mPermissionFailDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mPermissionFailDialog.show();
        ((TextView) contentView.findViewById(R.id.dialog_tv_content)).setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> mPermissionFailDialog.dismiss());
    }

    public void showQuickLoginDialog(String content) {
        // mContext is checked for finishing or destroyed because the message can arrive two
        // minutes after scheduling.
        if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
            try {
                // The count rises before the dialog is built, so even a failed build stops
                // hasQuickLogin from scheduling again.
                mQuickCount++;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
                builder.setView(contentView);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
                dialog.show();
                ((TextView) contentView.findViewById(R.id.dialog_tv_content)).setText(content);
                contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
                contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
                    dialog.dismiss();
                    // Confirming opens ManageActivity.
                    mContext.startActivity(new Intent(mContext, ManageActivity.class));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Seconds left in the protocol countdown; shared by the runnable and scroll listener of the
     * dialog now showing, and reset to 3 each time the dialog opens.
     */
    int protocolTime = 3;

    public void showProtocolDialog() {
        // Requires response to be set by getProtocolResult first.
        if (response == null) {
            return;
        }
        protocolTime = 3;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_protocol, null, false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        // The size is set after show() so the dialog's own layout does not override it: the screen
        // width minus 32 dp, and 70% of the screen height.
        dialog.getWindow().setLayout((int) (DimenUtil.getWidth() - DimenUtil.dip2px(32.0F)), (int) (DimenUtil.getHeight() * 0.7));
        dialog.getWindow().setGravity(Gravity.CENTER);

        final WebView mWebView = (WebView) contentView.findViewById(R.id.dialog_web);
        WebSettings ws = mWebView.getSettings();

        // JavaScript and DOM storage are on for the protocol HTML, while file and content access
        // are off.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(false);
        ws.setSupportZoom(true);
        ws.setDatabaseEnabled(true);
        ws.setAllowContentAccess(false);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(new WebChromeClient());
        // The HTML comes straight from the response body, with about:blank as its base.
        mWebView.loadDataWithBaseURL("about:blank", response.getBody().getProtocolContent(), "text/html", "UTF-8", null);

        SccaText tvConfirm = contentView.findViewById(R.id.dialog_tv_comfirm);
        Handler handler = new Handler();
        // Trace from 3: the first run sets 2 and shows "(2s)", the next sets 1 and shows "(1s)",
        // the third reaches 0, shows the plain label and stops reposting.
        Runnable countDownRunnale = new Runnable() {
            @Override
            public void run() {
                protocolTime--;
                if (protocolTime > 0) {
                    tvConfirm.setText(String.format("同意并签署协议(%ss)", protocolTime));
                    handler.postDelayed(this, 1000);
                } else {
                    tvConfirm.setText("同意并签署协议");
                    // Confirm is enabled only when the countdown has ended and the page is at the
                    // bottom; if the reader has not scrolled yet, the scroll listener enables it
                    // later.
                    if (isScrollToBottom(mWebView) && protocolTime <= 0) {
                        tvConfirm.setEnabled(true);
                    }
                }
            }
        };
        handler.postDelayed(countDownRunnale, 1000);
        tvConfirm.setText(String.format("同意并签署协议(%ss)", protocolTime));
        // The button starts disabled and with the countdown label so it cannot be pressed before
        // the first tick.
        tvConfirm.setEnabled(false);
        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // The countdown is stopped so it does not keep updating a dismissed dialog.
            handler.removeCallbacks(countDownRunnale);
            // Saves the name, content, version, device info from OkHttp3Utils and the fixed value
            // "2"; the outcome is shown in saveProtocolRecordResult.
            mPresenter.saveProtocolRecord(response.getBody().getName(), response.getBody().getProtocolContent(),
                    response.getBody().getVersion(), OkHttp3Utils.getMobileInfo(), "2");
        });
        contentView.findViewById(R.id.dialog_tv_exit).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                handler.removeCallbacks(countDownRunnale);
                // Exiting stops the countdown and calls ActivityController.removeAll().
                ActivityController.newInstance().removeAll();
            }
        });
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isScrollToBottom(mWebView) && protocolTime <= 0) {
                    tvConfirm.setEnabled(true);
                }
            }
        });
    }

    /**
     * getContentHeight is in CSS pixels, so it is multiplied by the scale to get screen pixels.
     * Example: 1000 at scale 2 gives 2000; with a height of 1200 and scrollY 796, 1996 >= 1995
     * counts as the bottom.
     */
    private boolean isScrollToBottom(WebView webView) {
        // 获取 WebView 的内容高度
        int contentHeight = (int) (webView.getContentHeight() * webView.getScale());

        // 获取 WebView 的可视区域高度
        int webViewHeight = webView.getHeight();

        // 获取 WebView 的当前滚动位置
        int scrollY = webView.getScrollY();

        // 判断是否滚动到底部
        return (scrollY + webViewHeight >= contentHeight - 5); // 5 为误差范围
    }


    /**
     * Last successful protocol response; showProtocolDialog reads it.
     */
    private ProtocolResponse response;

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            // Stored before the dialog is built because showProtocolDialog reads the field, not
            // the parameter.
            this.response = response;
            showProtocolDialog();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void checkProtocolRecordResult(CheckPRResponse response) {
        if (response.isSuccess()) {
            // Protocol type "4" is requested only when the server has no record; a failed check
            // does nothing.
            if (!response.getBody().isExistRecord()) {
                mPresenter.getNurseProtocol("4");
            }
        }
    }

    @Override
    public void saveProtocolRecordResult(BaseResponse response) {
        // The server message is shown whether or not the save succeeded.
        toast(response.getResult_msg());
    }

    @Override
    protected void onDestroy() {
        // 取消注册广播接收器
        unregisterReceiver();
        if (mQuickLoginHandler != null) {
            // Removes the pending quick-login messages so no prompt fires after destroy; the field
            // is then nulled.
            mQuickLoginHandler.removeCallbacksAndMessages(null);
            mQuickLoginHandler = null;
        }
        super.onDestroy();

    }

    private AlertDialog mActiveDialog;

    /**
     * One dialog instance is reused, so repeated touches do not stack prompts; confirming opens
     * RealNameActivity.
     */
    private void showActiveDialog() {
        if (mActiveDialog != null && mActiveDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(contentView);
        mActiveDialog = builder.create();
        mActiveDialog.setCanceledOnTouchOutside(false);
        mActiveDialog.setCancelable(false);
        mActiveDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mActiveDialog.show();
        ((TextView) contentView.findViewById(R.id.dialog_tv_content)).setText("您未进行实名认证，请先实名认证！");
        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> mActiveDialog.dismiss());
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mActiveDialog.dismiss();
            skip(RealNameActivity.class);
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the new certificate standard is off and the user is not active, each ACTION_DOWN is
        // consumed and the prompt opens, so no child view receives the start of a gesture.
        if (!UiConfigUtil.isCertNewStandard() && ev.getAction() == MotionEvent.ACTION_DOWN && !User.isActive()) {
            showActiveDialog();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void registerReceiver() {
        try {
            // Register BroadcastReceiver
            IntentFilter filter = new IntentFilter("BATCH_SIGN_PROGRESS");
            // Goes through LocalBroadcastManager on the application context with action
            // "BATCH_SIGN_PROGRESS", so only broadcasts from this process arrive; any exception is
            // swallowed.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(progressReceiver, filter);

        } catch (Exception e) {
        }
    }

    private void unregisterReceiver() {
        try {
            // 取消注册广播接收器
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(progressReceiver);

        } catch (Exception e) {
        }
    }

    // BroadcastReceiver to receive progress updates
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 确保Activity没有被销毁
            if (isFinishing() || isDestroyed()) {
                return;
            }

            String status = intent.getStringExtra("status");
            // Missing counts default to 0.
            int successful = intent.getIntExtra("signed", 0);
            int failed = intent.getIntExtra("failed", 0);
            String message = intent.getStringExtra("message");

            // Only the "error" status acts, opening BatchSignErrorDialog with the signed and
            // failed counts and the message; other statuses are ignored.
            if ("error".equals(status)) {
                // 显示错误对话框
                BatchSignErrorDialog errorDialog = BatchSignErrorDialog.newInstance(successful, failed, message);
                errorDialog.show(getSupportFragmentManager(), "BatchSignErrorDialog");
            }
        }
    };

}
