/*
 * Home screen of the nurse app: it turns a scanned QR code into a signing request and shows
 * batch-signing progress. A scan goes through onActivityResult to mPresenter.getQrCode, then the
 * presenter's replies come back through the IHomeView callbacks. Those callbacks chain an optional
 * geofence check, then either an in-app certificate-password keyboard or an H5 signing page whose
 * result is fetched in onResume. qrCodeResponse and isH5Sign hold that flow's state between
 * callbacks; getCertSignResult clears both. At launch a separate chain may offer
 * passwordless-authorization setup. A local broadcast receiver, registered in onResume and removed
 * in onPause, shows or hides the batch-sign progress label.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.dialog.TipDialog;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.QrCodeResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IHomeContract;
import com.torromex.nurse.mvp.presenter.HomePresenter;
import com.torromex.nurse.mvp.ui.activity.BatchSignActivity;
import com.torromex.nurse.mvp.ui.activity.CounterSignActivity;
import com.torromex.nurse.mvp.ui.activity.GeofenceActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.ManageActivity;
import com.torromex.nurse.mvp.ui.activity.ScanAutoSignActivity;
import com.torromex.nurse.mvp.ui.activity.StatisticsActivity;
import com.torromex.nurse.mvp.ui.dialog.BatchSignDialog;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;

import java.util.List;

public class HomeFragment extends MVPFragment<HomePresenter> implements IHomeContract.IHomeView {

    /**
     * QR lookup reply for the signing flow in progress. getQrCodeResult and getValidLocationResult
     * set it, and the later certificate and H5 callbacks read it. getCertSignResult sets it back
     * to null, so it must not be null when fetchUserCertStatusResult runs.
     */
    private QrCodeResponse qrCodeResponse;

    /**
     * Created eagerly once per process and returned by getInstance, so every caller gets this same
     * fragment object and its fields.
     */
    private static final HomeFragment mInstance = new HomeFragment();

    /**
     * Position from the last geofence lookup; showNotAreaDialog uses it to open the fence map.
     */
    private LocationUtil.Location mLocation;
    private TextView mTvProgress;
    /**
     * True from the moment the H5 signing page is started until getCertSignResult runs; while
     * true, each onResume asks the server for the signing outcome.
     */
    private boolean isH5Sign = false;

    public static HomeFragment getInstance() {
        return mInstance;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created here, and every other method calls through mPresenter.
        mPresenter = new HomePresenter(this);
    }

    @Override
    protected void initView() {
        mTvProgress=(TextView) findView(R.id.home_tv_batch_sign);
    }

    @Override
    protected void initData() {
        // At launch, the cloud-certificate status is queried only when all three flags hold: new
        // standard, new-standard cloud certificate, and the V1 scan auto-sign switch off. The
        // catch keeps a config read failure from breaking screen setup.
        try {
            if (UiConfigUtil.isCertNewStandard()) {//云证书新模式
               if(UiConfigUtil.isCertNewStandardCloudCert()){
                   if(!UiConfigUtil.isAutoSignV1ScanQROpen()){
                       mPresenter.fetchUserCertStatusForLaunch();
                   }
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void setListener() {
        // The text and the icon both lead to the same permission check and scan.
        findView(R.id.home_tv_scan).setOnClickListener(v -> {
            onScanClick();
        });

        findView(R.id.home_img_scan).setOnClickListener(v -> {
            onScanClick();
        });

        findView(R.id.home_auth_sign).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // Instead of opening a new screen, this switches MainActivity's bottom navigation
                // to the authorization tab. Nothing happens if the host is another activity.
                if (UiConfigUtil.isAuthorizedSign()) {
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) activity;
                            MenuItem item = mainActivity.mNavigationView.getMenu().findItem(R.id.main_auth);
                            mainActivity.mNavigationView.setSelectedItemId(item.getItemId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    toast("当前医院未开通该服务");
                }
            }
        });

        findView(R.id.home_counter_sign).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                if (UiConfigUtil.isCounterSign()) {
                    skip(CounterSignActivity.class);
                } else {
                    toast("当前医院未开通该服务");
                }

            }
        });

        findView(R.id.home_sign_log).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                skip(StatisticsActivity.class);
            }
        });

        findView(R.id.home_sign).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                skip(ManageActivity.class);
            }
        });
        // The label is a single entry point: while BatchSignService reports a run in progress it
        // shows the progress dialog, otherwise it opens the batch-sign screen.
        mTvProgress.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                if(BatchSignService.isSigning){
                    new BatchSignDialog().show(getParentFragmentManager(),"BatchSignDialog");

                }else{
                    BatchSignActivity.start(mContext);
                }
            }
        });
    }

    /**
     * 权限请求
     */
    private void onScanClick() {
        // The scanner needs both camera and external-storage read access; if either is missing,
        // the explanation dialog comes first and it calls startScan after a full grant.
        if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.READ_EXTERNAL_STORAGE)) {
            showPermissionsDialog();
        } else {
            startScan();
        }
    }

    /**
     * Final notice after a refusal: a non-cancelable dialog whose only button just closes it, so
     * the user must grant access in system settings.
     */
    private void onPermissionFailed(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(msg);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Starts the HMS QR scanner, limited to QR codes with error checking on, but only in
     * new-standard mode or when the stored certificate checks as valid; otherwise this method does
     * nothing further itself.
     */
    public void startScan() {
        //华为二维码扫描
        if (UiConfigUtil.isCertNewStandard() || CertStatusUtil.getInstance().isVolid(mContext)) {
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setErrorCheck(true)
                    .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create();
            // This request code must match the check in onActivityResult, or the scan result is
            // ignored.
            int requestCode = 4166;
            int result = ScanUtil.startScan(getActivity(), requestCode, options);
            // The launch call's return value uses the same codes as the result intent: 1 means
            // camera permission and 2 means storage permission.
            if (result == 0) {
                LogUtils.info("扫码成功");
            } else if (result == 1) {
                toast("请配置相机权限");
            } else if (result == 2) {
                toast("请配置存储权限");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            toast("用户取消");
            return;
        } else {
            if (requestCode == 4166) {
                try {
                    // SCAN_RESULT_CODE defaults to 0 when absent, so a missing code counts as
                    // success and the HmsScan extra is read.
                    int errorCode = data.getIntExtra("SCAN_RESULT_CODE", 0);
                    if (errorCode == 0) {
                        HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                        if (obj == null) {
                            toast("返回值为空");
                            return;
                        }
                        String qrCode = obj.originalValue;
                        if (TextUtils.isEmpty(qrCode)) {
                            toast("二维码为空");
                            return;
                        }
                        try {
                            // The text after the first "t=" becomes the lookup code, for example
                            // "scan?t=AB12" gives "AB12". The first "t=" anywhere counts, even
                            // inside a longer name such as "count=", and a later parameter stays
                            // attached ("a?t=X&u=1" gives "X&u=1"). With no "t=", or with "t="
                            // only at the very end, split yields one element and the index throws,
                            // which the catch reports as a parse failure.
                            String code = qrCode.split("t=")[1];
                            // Reached only when something follows the first "t=" but the next part
                            // is empty, for example "t=t=x".
                            if (TextUtils.isEmpty(code)) {
                                toast("二维码异常,qrCode为空");
                                return;
                            } else {
                                mPresenter.getQrCode(code);
                            }
                        } catch (Exception e) {
                            toast("解析二维码失败,请稍后重试");
                        }
                    } else if (errorCode == 1) {
                        toast("请配置相机权限");
                    } else if (errorCode == 2) {
                        toast("请配置存储权限");
                    } else {
                        toast("扫码组件未知异常:" + errorCode);
                    }
                } catch (Exception e) {
                    toast("获取二维码失败,请稍后重试");
                }
            }
        }

    }

    /**
     * 二维码信息解析
     *
     * @param response
     */
    @Override
    public void getQrCodeResult(QrCodeResponse response) {
        // The reply is stored before the location step, because
        // getValidLocationResult(BooleanResponse) later reads it back from the field rather than
        // receiving it.
        if (response.isSuccess()) {
            qrCodeResponse = response;
            // In geofence mode the device position must be checked by the server before signing;
            // otherwise the reply goes straight to the signing step.
            if (UiConfigUtil.isGeofence()) {//走围栏库
                LocationUtil.getLocation(mContext, new LocationUtil.OnLocationCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(String errorMsg) {
                        dissLoading();
                        toast(errorMsg);
                    }

                    @Override
                    public void onGetAddress(LocationUtil.Location location) {
                        // The location is kept for the fence map and sent as "longitude,latitude".
                        // For example, longitude 116.4 and latitude 39.9 become "116.4,39.9".
                        mLocation = location;
                        //地理位置校验
                        mPresenter.getValidLocation(String.format("%s,%s", location.getLongitude(), location.getLatitude()));
                    }

                    @Override
                    public void hasNoPermission() {
                        // Each failure path dismisses the loading indicator itself, because no
                        // later callback in this chain will run.
                        dissLoading();
                        showLocationPermissionDialog();
                    }

                    @Override
                    public void onGpsDisabled() {
                        dissLoading();
                        showGPSPermissionDialog();
                    }
                });
            } else {//老模式校验库
                getValidLocationResult(response);
            }

        } else {
            dissLoading();
            toast(response.getResult_msg());
        }
    }


    /**
     * 地理位置校验
     *
     * @param response
     */
    @Override
    public void getValidLocationResult(QrCodeResponse response) {//走老地理校验模式
        // Reached two ways: directly from getQrCodeResult, or after a passed geofence check with
        // the stored reply. In both cases the field ends up holding the same reply.
        qrCodeResponse = response;
        // Lower-cased so the switch cases match whatever casing the server sends. It is computed
        // before the mode branch because the keyboard listener captures it.
        String envCode = response.getBody().getEnvCode().toLowerCase();
        // New-standard mode skips the password keyboard: the flow continues through
        // fetchUserCertStatusResult and the H5 page. The loading indicator is left showing on this
        // branch.
        if (UiConfigUtil.isCertNewStandard()) {//只有新模式才走本地H5页面
            mPresenter.fetchUserCertStatus();
            return;
        }

        // Old mode: the loading indicator goes away and the certificate password keyboard opens,
        // pre-filled from the stored PIN and offering fingerprint and face input with their stored
        // values.
        dissLoading();
        //地理校验通过，走校验流程
        SccaKeyBoard.create(getActivity())
                .setOutSideClick(true)
                .setTitle("请输入证书密码")
                .setHidden(true)
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String password) {
                        // The three login codes need a certificate signature over toSign plus the
                        // QR code and envCode; every other code, including unknown ones, goes
                        // through the signature flow with only the QR code and password.
                        switch (envCode) {
                            case "login"://登录：证书签名认证
                            case "loginsign"://登录并提供签名：证书签名认证
                            case "loginautosign"://登录并签署 患者自动签名Token：证书签名认证
                                mPresenter.doLoginSign(response.getBody().getToSign(), response.getBody().getQrCode(), envCode, password);
                                break;
                            case "signature"://其它签名：电子签名认证
                            default:
                                mPresenter.doSignatureFlow(response.getBody().getQrCode(), password);
                                break;
                        }
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                }).setDefault(SPUtil.get(Config.getCertPin(), String.class))//默认输入框文字
                .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))//指纹校验
                .setFace(true, SPUtil.get(Config.getFacePin(), String.class))//人脸校验
                .build().show();
    }

    /**
     * 地理校验是否通过
     *
     * @param response
     */
    @Override
    public void getValidLocationResult(BooleanResponse response) {
        // The check passes only if the call succeeded and its body is true; a successful call with
        // a false body is treated as a failure.
        if (response.isSuccess() && response.isBody()) {
            getValidLocationResult(qrCodeResponse);
        } else {
            dissLoading();
            if (3101 == response.getResult_code()) {//地理位置不匹配
                // An empty message shows no dialog, and the loading indicator is already gone.
                showNotAreaDialog(response.getResult_msg());
                return;
            }
            toast(response.getResult_msg());
        }
    }


    /***
     * 证书签名认证登录签名结果
     * @param response
     */
    @Override
    public void doSignPkcs7Result(StringResponse response, String envCode) {
        // The server message is shown first whatever the outcome.
        toast(response.getResult_msg());
        //弹出自动签名授权框
        User user = SPUtil.get("USER", User.class);
        if (response.isSuccess()) {
            // The auto-sign prompt applies only to the loginautosign code, and only while the V1
            // scan auto-sign switch is on. The two inner checks depend on opposite values of
            // isCertNewStandard, so at most one of them opens ScanAutoSignActivity. Each checks
            // its own flag on the stored user: isOpenAutoSign in old mode, isOpenAutoSignNew in
            // new mode.
            if ("loginautosign".equals(envCode)) {//只有登录才会走
                if(UiConfigUtil.isAutoSignV1ScanQROpen()){
                    if (!UiConfigUtil.isCertNewStandard() && !user.isOpenAutoSign()) {//老模式;只要本地没开启自动签名都去开启
                        skip(ScanAutoSignActivity.class);
                    }
                    if (UiConfigUtil.isCertNewStandard() && !user.isOpenAutoSignNew()) {//新模式;只要本地没开启自动签名都去开启
                        //跳那个页面去开启自动签名
                        skip(ScanAutoSignActivity.class);
                    }
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 其它签名
     *
     * @param response
     */
    @Override
    public void doSignResult(BaseResponse response) {
        toast(response.getResult_msg());
    }

    /***
     * 查询用户证书信息
     * @param response
     */
    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // Reads envCode from the stored QR reply, so this callback relies on qrCodeResponse still
        // being set by the scan flow.
        if (response.isSuccess()) {
            // 取出二维码信息envCode字段，用于确定签名流程
            String envCode = qrCodeResponse.getBody().getEnvCode().toLowerCase();
            // 判断是否有可用证书且为新证书
            if (response.getBody().isHasCert() && response.getBody().isNewCert()) {
                switch (envCode) {
                    case "login": // 登录：证书签名认证（单次签名）
                    case "loginsign": // 登录并提供签名：证书签名认证（双签名）
                    case "loginautosign": // 登录并签署患者自动签名Token（双签名）
                        // Sign type 1 is used for the three login codes and type 2 for everything
                        // else. onResume later makes the same choice when it fetches the result.
                        mPresenter.getCertSignUrl(qrCodeResponse.getBody().getQrCode(),1);
                        break;
                    case "signature": // 其他签名流程：电子签名认证
                    default:
                        mPresenter.getCertSignUrl(qrCodeResponse.getBody().getQrCode(),2);
                        break;
                }
            } else {//没有可用证书
                // The non-cancelable certificate-apply dialog ends this scan flow.
                dissLoading();
                showNoCertDialog();
            }
        } else {
            dissLoading();
            toast(response.getResult_msg());
        }
    }

    /***
     * app启动时查询用户云证书更新密码信息
     * @param response
     */
    @Override
    public void fetchUserCertStatusForLaunchResult(UserCertStatusResponse response) {
        // Only the cloud-certificate flags matter here (hasCloudCert and newCloudCert), not the
        // hasCert/newCert pair used during a scan. A failed query shows nothing.
        if (response.isSuccess()&&response!=null) {
            if(response.getBody().isHasCloudCert()&&response.getBody().isNewCloudCert()){//条件一致才走进来弹框
                mPresenter.queryCcPwdAuthStatus();
            }

        }

    }

    /***
     * h5页面地址
     * @param response
     */
    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            //验证成功，打开H5页面进行签名
            isH5Sign = true;
            // The flag is raised before the page starts, so that when the fragment next resumes
            // onResume queries the signing outcome.
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    /***
     * 获取签名结果
     * @param response
     */
    @Override
    public void getCertSignResult(SignStatusResponse response) {
        // Runs after the H5 page. The final two lines always reset isH5Sign and qrCodeResponse,
        // whatever the outcome, so later resumes do not query again.
        if (response.isSuccess()) {

            // Counts as success only if every item was signed: 2 of 2 passes, 1 of 2 reports
            // failure. 0 of 0 also counts as success.
            if (response.getBody().getSuccessCount() == response.getBody().getTotalCount()) {
                toast(response.getResult_msg());
                User user = SPUtil.get("USER", User.class);
                String envCode = qrCodeResponse.getBody().getEnvCode().toLowerCase();
                // The same auto-sign rule as in doSignPkcs7Result, except envCode comes from the
                // stored QR reply here rather than from a parameter.
                if("loginautosign".equals(envCode)){//只有登录才会走
                    if(UiConfigUtil.isAutoSignV1ScanQROpen()) {
                        if (!UiConfigUtil.isCertNewStandard() && !user.isOpenAutoSign()) {//老模式;只要本地没开启自动签名都去开启
                            skip(ScanAutoSignActivity.class);
                        }
                        if (UiConfigUtil.isCertNewStandard() && !user.isOpenAutoSignNew()) {//新模式;只要本地没开启自动签名都去开启
                            //跳那个页面去开启自动签名
                            skip(ScanAutoSignActivity.class);
                        }
                    }

                }
            } else {
                toast("签署失败,请稍后重试");
            }
        } else {
            toast(response.getResult_msg());
        }
        isH5Sign = false;
        qrCodeResponse = null;
    }

    /***
     * 查询密码授权状态业务信息
     * @param response
     */
    @Override
    public void queryCcPwdAuthStatus(AuthStatusResponse response) {
        // The authorization offer appears only when the query succeeds and passwordless auth is
        // off; a failed query shows nothing.
        if (response.isSuccess()) {
            if (!response.getBody().isPasswordlessAuthEnabled()) {//未授权免密
                showAutoDialog();
            }
        }
    }

    /***
     * 授权链接
     * @param response
     */
    @Override
    public void getCcPwdAuthUrlResult(CertUrlResponse response) {
        // A successful reply starts the passwordless-authorization page from the returned url.
        if (response.isSuccess()) {
            MobileShieldUIKit.getInstance().start(response.getBody().getUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and removed on each pause, so progress updates
        // reach the label only while this screen is visible.
        registerReceiver();
        try {
            if (UiConfigUtil.isCertNewStandard()) {//云证书新模式
                // A pending H5 signature with its QR reply still stored: the outcome is fetched
                // with the same sign type (1 or 2) chosen in fetchUserCertStatusResult. The catch
                // swallows lookup failures such as a missing body.
                if (isH5Sign) {
                    if(qrCodeResponse!=null) {//二次校验查询结果
                        String envCode = qrCodeResponse.getBody().getEnvCode().toLowerCase();
                        switch (envCode) {
                            case "login"://登录：证书签名认证（单次签名）
                            case "loginsign"://登录并提供签名：证书签名认证（双签名）
                            case "loginautosign"://登录并签署患者自动签名Token（双签名）
                                mPresenter.getCertSign(qrCodeResponse.getBody().getQrCode(),1);
                                break;
                            case "signature"://其它签名：电子签名认证
                            default:
                                mPresenter.getCertSign(qrCodeResponse.getBody().getQrCode(),2);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 开启自动签名弹框
     */
    private void showAutoDialog() {
        // Offers passwordless authorization. Confirming goes straight to getCcPwdAuthUrl only if
        // camera, storage-management and microphone access are all granted; otherwise it explains
        // first through showH5Dialog.
        TipDialog dialog = TipDialog.newInstance("您当前电子签名认证证书可进行【自动签署授权】功能。授权成功后，在授权效期内您授权的证书可自动进行签署操作。");
        dialog.setConfirmListener(view -> {
            dialog.dismiss();
            if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)) {//无权限
                //弹出h5权限申请弹框
                showH5Dialog();
            }else{//有权限
                mPresenter.getCcPwdAuthUrl();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "TipDialog");
    }

    /**
     * Permission explanation for the H5 page. Cancelling leads to the final refusal notice;
     * confirming requests the same three permissions checked in showAutoDialog.
     */
    private void showH5Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(getString(R.string.h5_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
            onPermissionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            XXPermissions.with(HomeFragment.this)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .permission(Permission.CAMERA)
                    .permission(Permission.RECORD_AUDIO)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant counts as a refusal; only a full grant fetches the
                            // authorization url.
                            if (!all) {
                                onPermissionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
                            } else {
                                mPresenter.getCcPwdAuthUrl();
                            }
                        }
                    });

        });
    }

    /**
     * 不在规定的区域内
     *
     * @param msg
     */
    private void showNotAreaDialog(String msg) {

        // No message means no dialog. The caller has already dismissed loading, so the flow just
        // stops.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(msg);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            // Opens the fence map with latitude first, the reverse of the "longitude,latitude"
            // string sent for validation. It relies on mLocation having been set by onGetAddress
            // earlier in this flow.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }

    /**
     * 首页权限申请
     */
    private void showPermissionsDialog() {

        // Explanation shown before the scanner's permission request. Cancelling leads to the final
        // refusal notice, and a full grant of storage read and camera goes straight into
        // startScan.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(getString(R.string.home_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
            onPermissionFailed("相机初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            XXPermissions.with(mContext)
                    .permission(Permission.READ_EXTERNAL_STORAGE)
                    .permission(Permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                onPermissionFailed("相机初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
                            } else {
                                startScan();
                            }
                        }
                    });
        });
    }

    /**
     * Shown when the location lookup reports missing permission. A full grant restarts the lookup
     * through LocationUtil. A partial grant, or a denial that can still be asked again, opens the
     * app settings page. A permanent denial shows showPermissionDeniedDialog, which also leads to
     * app settings.
     */
    private void showLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            XXPermissions.with(mContext)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showPermissionDeniedDialog();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }
                    });
        });
    }

    /**
     * Shown when GPS is off; confirming opens the system location settings. The scan flow does not
     * continue by itself afterwards.
     */
    private void showGPSPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission_gps);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    /**
     * Final location notice after a permanent denial; its confirm button opens the app settings
     * page.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(R.string.location_permission_denied);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dialog.dismiss();
            LocationUtil.gotoAppSettings(mContext);
        });
    }
    /**
     * Not cancelable, so the user must act on the certificate-apply dialog to leave it.
     */
    private void showNoCertDialog() {
        CertApplyDialog dialog = CertApplyDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(),"CertApplyDialog");
    }
    /**
     * Listens for BATCH_SIGN_PROGRESS and only toggles the label: "completed" or "error" hides it,
     * and any other status, including a missing one, shows the in-progress text.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            int current = intent.getIntExtra("current", 0);
            int total = intent.getIntExtra("total", 0);

            if ("completed".equals(status) || "error".equals(status)) {
                // 完成或出错时隐藏进度条
                mTvProgress.setVisibility(View.GONE);
            } else {
                mTvProgress.setText("批量签署中...");
                // 显示进度条
                mTvProgress.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Pairs with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        // Also unregisters here in case the fragment is destroyed without a pause; the try in
        // unregisterReceiver absorbs a second removal or a detached fragment.
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * requireContext throws when the fragment is not attached; the catch turns that into a silent
     * skip.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter("BATCH_SIGN_PROGRESS");
            LocalBroadcastManager.getInstance(requireContext())
                    .registerReceiver(progressReceiver, filter);
        } catch (Exception ignored) {}
    }
    /**
     * Removing a receiver that was never added, or after the fragment has detached, is absorbed by
     * the empty catch.
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireContext())
                    .unregisterReceiver(progressReceiver);
        } catch (Exception ignored) {}
    }
}
