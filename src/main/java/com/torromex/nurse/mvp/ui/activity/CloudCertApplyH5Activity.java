/*
 * Runs a cloud certificate application through the MobileShieldUIKit singleton. initData registers
 * a kit listener, then either shows a permission guide dialog, when camera, storage-management or
 * audio access is missing, or asks the presenter for the application page URL. A successful URL
 * sets isApplyStatus and starts the kit, and the next onResume finishes the activity. When the kit
 * reports an applied certificate, its busiType and entityId go to the presenter, and the answer in
 * fetchCertResult closes the screen. The listener is removed in onDestroy.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.mobileshielduikit.interfaces.OnMobileShieldListener;
import cn.com.torromex.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.mvp.contract.ICertApplyH5Contract;
import com.torromex.nurse.mvp.presenter.CertApplyH5Presenter;

import java.util.List;

/**
 * 云证书申请H5页面
 */
public class CloudCertApplyH5Activity extends MVPActivity<CertApplyH5Presenter> implements ICertApplyH5Contract.ICertApplyH5View {

    /**
     * Becomes true only after a URL was received and the kit started. From then on any resume
     * closes the activity, which is how returning from the kit's page ends this screen.
     */
    private boolean isApplyStatus = false;

    @Override
    protected int setResouceLayoutId() {
        return 0;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CertApplyH5Presenter(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

        // The kit instance is shared, so this listener is set before any request and removed in
        // onDestroy. Only onApplyCertSuccess does any work; the other callbacks are empty.
        MobileShieldUIKit.getInstance().setListener(new OnMobileShieldListener() {
            @Override
            public void onSignSuccess(String signData) {
            }

            @Override
            public void onApplyCertSuccess(String data) {
                LogUtils.info("onApplyCertSuccess:" + data);
                // Parsing errors and a missing field both land in the catch, which shows the raw
                // callback text. For example, {"busiType":"x"} without entityId throws here and
                // the presenter is not called.
                try {
                    //证书申请结果
                    JSONObject jsonObject = JSON.parseObject(data);
                    String busiType = jsonObject.getString("busiType");
                    String entityId = jsonObject.getString("entityId");
                    if (TextUtils.isEmpty(busiType) || TextUtils.isEmpty(entityId)) {
                        throw new Exception("缺少必要参数");
                    }
                    // The presenter's answer comes back through fetchCertResult.
                    mPresenter.getApplyCertResult(busiType, entityId);
                } catch (Exception e) {
                    toast("H5回调参数异常:" + data);
                }
            }

            @Override
            public void onBack(String data, boolean isBack) {
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        //权限判断
        if (!XXPermissions.isGranted(mContext, Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)) {
            //引导用户开启权限
            showH5Dialog();
        } else {
            //获取云证书申请URL
            mPresenter.getApplyCloudCertUrl();
        }
    }

    @Override
    protected void setListener() {
        //关闭过渡动画
        overridePendingTransition(0, 0);
    }

    /**
     * A resume before fetchCertPageUrlResult succeeds finds the flag false and leaves the activity
     * open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //已打开申请页面，返回时关闭当前页
        if (isApplyStatus) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the setListener call made on the shared kit instance in initData.
        MobileShieldUIKit.getInstance().removeListener();
    }

    /**
     * 获取云证书申请URL结果
     */
    @Override
    public void fetchCertPageUrlResult(CertUrlResponse response) {
        // The flag is set before start() so that the resume after leaving the kit's page finishes
        // this activity. On failure the activity finishes and the server message is shown.
        if (response.isSuccess()) {
            isApplyStatus = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getUrl());
        } else {
            finish();
            toast(response.getResult_msg());
        }
    }

    /**
     * 申请结果
     */
    @Override
    public void fetchCertResult(BaseResponse response) {
        // The activity closes whatever the outcome. Only a failure shows a message; a success
        // closes silently.
        finish();
        if (!response.isSuccess()) {
            toast(response.getResult_msg());
        }
    }

    /**
     * 弹出H5提示
     */
    private void showH5Dialog() {
        // The guide cannot be dismissed by back or by an outside touch, so the user must pick one
        // of two buttons. Cancel shows the failure dialog, and confirm requests the three
        // permissions.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) inflate.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.h5_note));
        inflate.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            showPerssionFailed();
        });
        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(this)
                    .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> list, boolean all) {
                            // all is false when only some of the three were granted. The URL is
                            // fetched only when all three are granted; otherwise the failure
                            // dialog ends the flow.
                            if (!all) {
                                showPerssionFailed();
                            } else {
                                //获取云证书申请URL
                                mPresenter.getApplyCloudCertUrl();
                            }
                        }

                        @Override
                        public void onDenied(List<String> list, boolean never) {
                            // When nothing was granted, onGranted is not called, so the failure
                            // dialog is shown here.
                            if (!XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)
                                    && !XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                                    && !XXPermissions.isGranted(mContext, Manifest.permission.RECORD_AUDIO)) {
                                // With at least one permission granted this shows nothing, leaving
                                // the failure dialog to the partial branch of onGranted.
                                showPerssionFailed();
                            }
                        }
                    });
        });
    }

    /**
     * 权限未授予提示
     */
    private void showPerssionFailed() {
        // The failure dialog is also non-cancelable, and its only button finishes the activity, so
        // a missing permission ends the flow without opening the kit.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) inflate.findViewById(R.id.dialog_tv_content)).setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }
}
