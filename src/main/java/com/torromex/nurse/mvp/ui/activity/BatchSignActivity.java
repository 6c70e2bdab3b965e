/*
 * Lets the user sign all pending items in one batch with a certificate PIN. The pending count
 * comes from the COUNT extra or, when the intent has no extras, from the presenter's summary,
 * which pull-to-refresh and dismiss() also re-request. The sign button checks count, PIN and
 * certificate status, optionally has the presenter validate the current location against a
 * geofence, then calls startBatch. Under the new certificate standard startBatch checks key and
 * PIN with DunService and starts BatchSignService with the cached entity id; otherwise it starts
 * the service with a user name built from the stored user.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IBatchSignContract;
import com.torromex.nurse.mvp.presenter.BatchSignPresenter;
import com.torromex.nurse.mvp.ui.dialog.BatchSignDialog;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class BatchSignActivity extends MVPActivity<BatchSignPresenter> implements IBatchSignContract.IBatchSignView {

    private SmartRefreshLayout mRefresh;
    private TextView mTvUName;
    private TextView mTvCertNo;
    private EditText mEtPin;
    private TextView mTvCount;

    /**
     * Number of items to sign; 0 blocks the sign button, and it is replaced by the summary total
     * whenever a successful summary arrives.
     */
    private int mCount = 0;
    /**
     * Set when a location is obtained for the geofence check and read later by the not-in-area
     * dialog to open the map.
     */
    private LocationUtil.Location mLocation;
    /**
     * Cached certificate status, set only by a successful fetch under the new standard; it stays
     * null otherwise, and null makes the new-standard path refetch instead of signing.
     */
    private UserCertStatusResponse response;

    public static void start(Context context, int count) {
        Intent intent = new Intent(context, BatchSignActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("COUNT", count);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BatchSignActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created before reading extras because the catch block below uses it.
        mPresenter = new BatchSignPresenter(this);
        try {
            // With start(Context) the intent has no extras, so getExtras() returns null and this
            // throws, which falls back to fetching the summary count; with extras but no COUNT key
            // getInt returns 0 and nothing is fetched.
            mCount = getIntent().getExtras().getInt("COUNT");
        } catch (Exception e) {
            mPresenter.getSummeryData();
        }
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("批量签署");
        mRefresh = findView(R.id.batch_sign_smart_refresh);
        mTvUName = findView(R.id.batch_sign_tv_uname);
        mTvCertNo = findView(R.id.batch_sign_tv_certno);
        mEtPin = findView(R.id.batch_sign_et_pin);
        mTvCount = findView(R.id.batch_sign_tv_count);
        // Shows the extra's value, or 0 until a summary result updates it.
        mTvCount.setText(String.valueOf(mCount));
        // Reads the user stored under the USER key; the card number is shown after passing through
        // ScriptUtil.idNumberD.
        User user = SPUtil.get("USER", User.class);
        mTvUName.setText(user.getUname());
        mTvCertNo.setText(ScriptUtil.idNumberD(user.getCardNo()));
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_batch_sign;
    }

    @Override
    protected void initData() {
        //是否新标准(SM2)
        if (UiConfigUtil.isCertNewStandard()) {
            // Only the new standard fetches cert status, so under the old standard response stays
            // null and the no-cert check on the sign button is skipped.
            mPresenter.fetchUserCertStatus();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.batch_sign_tv_cancel).setOnClickListener(view -> finish());
        findView(R.id.batch_sign_tv_sign).setOnClickListener(view -> {
            // Checks run in order: count, non-empty PIN, then cert status when known; any failure
            // stops with a toast or dialog.
            if (mCount <= 0) {
                toast("当前暂无可以签署的内容");
                return;
            }
            if (TextUtils.isEmpty(mEtPin.getText().toString())) {
                toast("请先输入证书密码");
                return;
            }
            if (response != null && !response.getBody().isHasCert()) {
                showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }
            //是否启用地理围栏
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
                    public void onGetAddress(LocationUtil.Location location) {
                        mLocation = location;
                        // Stores the location for the not-in-area dialog and sends it as
                        // "longitude,latitude", e.g. 116.4 and 39.9 become "116.4,39.9"; signing
                        // continues in getValidLocationResult.
                        mPresenter.getValidLocation(String.format("%s,%s", location.getLongitude(), location.getLatitude()));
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
                    public void onError(String errorMsg) {
                        toast(errorMsg);
                    }
                });
            } else {
                //不启用地理围栏直接签署
                startBatch();
            }
        });
        mRefresh.setOnRefreshListener(refreshLayout -> {
            mPresenter.getSummeryData();
        });
    }

    private void startBatch() {
        // The PIN is read again because this method is also reached asynchronously after the
        // location check, and the value read here is the one passed into the callbacks.
        String pwd = mEtPin.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            toast("请先输入证书密码");
            return;
        }

        if (UiConfigUtil.isCertNewStandard()) {
            //启用新证书（手机盾SM2）
            if (BatchSignService.isSigning) {
                new BatchSignDialog().show(getSupportFragmentManager(), "BatchSignDialog");
                return;
            }
            // Cert status may still be loading or may have failed, so the fetch is retried and the
            // user must tap sign again.
            if (response == null) {
                toast("正在获取证书状态，请稍后重试");
                mPresenter.fetchUserCertStatus();
                return;
            }
            // Two nested async steps: the SM2 key for the entity id must exist locally, then the
            // PIN must verify; only when both succeed is the service started with that entity id,
            // the PIN and the count.
            DunService.getInstance().keyExistWithUsername(response.getBody().getEntityId(), SCCACertAlgType.SM2(), new CallBack() {
                @Override
                public void onSuccess(String s) {
                    DunService.getInstance().pinCheckWithUsername(response.getBody().getEntityId(), SCCACertAlgType.SM2(), pwd, new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            BatchSignService.startSign(BatchSignActivity.this, response.getBody().getEntityId(), pwd, mCount);
                            new BatchSignDialog().show(getSupportFragmentManager(), "BatchSignDialog");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            toast(ErrorUtil.getErrorMsg(errorMsg));
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    toast(ErrorUtil.getErrorMsg(errorMsg));
                    // Beyond the toast, these two error codes also prompt the user to reapply for
                    // a certificate.
                    if ("0X00320000".equals(errorMsg) || "0X00330000".equals(errorMsg)) {
                        showNoCertDialog("本地证书丢失,请前往补办证书");
                    }
                }
            });
        } else {
            // When CertStatusUtil reports the certificate not valid, this method does nothing
            // further.
            if (CertStatusUtil.getInstance().isVolid(mContext)) {
                if (!BatchSignService.isSigning) {
                    // 旧标准不取证书状态(response为空)：按用户名寻址手机盾
                    User user = SPUtil.get("USER", User.class);
                    // The raw user id is used when either the stored value under Config.getDID()
                    // or Config.getLDID() is non-empty; only when both are empty is the id passed
                    // through EncryptUtil.encryUserName.
                    String userName = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                    BatchSignService.startSign(this, userName, pwd, mCount);
                }
                // Shown whether or not a new batch was started, so a running batch is only
                // displayed, not restarted.
                new BatchSignDialog().show(getSupportFragmentManager(), "BatchSignDialog");
            }
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        if (response.isSuccess()) {
            // Stored only on success; a failed fetch keeps the previous value, which may be null
            // and makes startBatch fetch again.
            this.response = response;
            if (!response.getBody().isHasCert()) {
                showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void onError(String s) {
        super.onError(s);
        // Stops the refresh spinner when a request fails, since getSummeryData is not called then.
        mRefresh.finishRefresh();
    }

    @Override
    public void getSummeryData(SummeryResponse response) {
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // The pending total counts both to-sign and inform items, e.g. 3 + 2 gives 5; an
            // unsuccessful reply leaves the previous count shown.
            mCount = response.getBody().getToSign() + response.getBody().getInform();
            mTvCount.setText(String.valueOf(mCount));
        }
    }

    /**
     * 重新获取待签署数量
     */
    public void dismiss() {
        mPresenter.getSummeryData();
    }


    private void showNoCertDialog(String msg) {
        CertApplyDialog dialog = CertApplyDialog.newInstance(msg);
        // Not cancelable, so the user has to leave through the dialog's own buttons.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    @Override
    public void getValidLocationResult(BooleanResponse response) {
        // Signing proceeds only when the call succeeded and the body is true; result code 3101
        // opens the geofence dialog with the server's message, and other failures only toast.
        if (response.isSuccess() && response.isBody()) {
            startBatch();
        } else {
            if (3101 == response.getResult_code()) {
                showNotAreaDialog(response.getResult_msg());
                return;
            }
            toast(response.getResult_msg());
        }
    }


    private void showNotAreaDialog(String msg) {
        // An empty message means no dialog and no further action.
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
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(msg);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Relies on mLocation having been set in onGetAddress before the validation request
            // that led here.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }

    /**
     * 显示位置权限请求对话框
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
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Requests coarse and fine location; all granted restarts location through
            // LocationUtil, a partial grant or a plain denial opens app settings, and a permanent
            // denial shows the explanation dialog first.
            XXPermissions.with(mContext)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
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
     * 显示权限被拒绝对话框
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
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission_denied);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Confirm opens the app settings page, where the permanently denied permission can be
            // granted.
            LocationUtil.gotoAppSettings(mContext);
        });
    }


    /**
     * 显示GPS开关对话框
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
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission_gps);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Confirm opens the system location settings so location services can be turned on.
            LocationUtil.gotoLocationSettings(mContext);
        });
    }
}
