/*
 * Checks storage, camera and microphone permissions, asks the presenter for a
 * certificate-application page URL, and hands that URL to the MobileShieldUIKit singleton to open.
 * The kit reports back through a listener registered in initData. A successful application body is
 * parsed for busiType and entityId, which go to the presenter to fetch the application result. The
 * activity finishes when that result arrives, when the URL request fails, when the user leaves the
 * permission-failed dialog, or on the first onResume after the page has been started. The listener
 * is removed again in onDestroy.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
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
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.mvp.contract.ICertApplyH5Contract;
import com.torromex.nurse.mvp.presenter.CertApplyH5Presenter;

import java.util.List;

public class CertApplyH5Activity extends MVPActivity<CertApplyH5Presenter> implements ICertApplyH5Contract.ICertApplyH5View {

    /**
     * Set only once the kit page has been started, so the next onResume closes this screen instead
     * of leaving it open behind the flow.
     */
    private boolean isApplyStatus = false;

    @Override
    protected void initView() {

    }

    @Override
    protected int setResouceLayoutId() {
        // Returns 0 instead of a layout resource; initView accordingly looks up no views, and this
        // screen only shows dialogs and launches the kit page.
        return 0;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter is created before view setup so it already exists when initData and the
        // kit callback call it.
        mPresenter = new CertApplyH5Presenter(this);
    }

    @Override
    protected void initData() {
        // Registered before any URL request, so a callback from the page reaches this activity; it
        // stays on the singleton until onDestroy removes it.
        MobileShieldUIKit.getInstance().setListener(new OnMobileShieldListener() {
            @Override
            public void onApplyCertSuccess(String body) {
                LogUtils.info("onApplyCertSuccess:"+body);
                try {
                    // A body such as {"busiType":"a","entityId":"1"} reaches the presenter; a
                    // parse failure, or an empty or missing field (which throws just below), lands
                    // in the catch, which toasts the raw body and leaves the activity open.
                    JSONObject json = JSON.parseObject(body);
                    String busiType = json.getString("busiType");
                    String entityId = json.getString("entityId");
                    if (TextUtils.isEmpty(busiType) || TextUtils.isEmpty(entityId)) {
                        throw new Exception("缺少必要参数");
                    }
                    mPresenter.getApplyCertResult(busiType, entityId);
                } catch (Exception e) {
                    toast("H5回调参数异常:" + body);
                }
            }

            @Override
            public void onError(String requestCode, String message) {

            }

            @Override
            public void onSignSuccess(String body) {

            }

            @Override
            public void onBack(String param, boolean isBack) {

            }
        });
        // All three permissions must already be granted to go straight to the URL request; if any
        // one is missing, the explanation dialog comes first.
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA, Permission.RECORD_AUDIO)) {
            showH5Dialog();
        } else {
            mPresenter.getApplyCertUrl();
        }
    }

    @Override
    protected void setListener() {
        // Passing 0 for both animations switches off the transition when this screen opens.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isApplyStatus) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the kit singleton no longer calls back into this
        // finished activity.
        MobileShieldUIKit.getInstance().removeListener();
        super.onDestroy();
    }

    @Override
    public void fetchCertPageUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            // The flag is set before start so that an onResume following the launch already sees
            // it.
            isApplyStatus = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getUrl());
        } else {
            finish();
            toast(response.getResult_msg());
        }
    }

    @Override
    public void fetchCertResult(BaseResponse response) {
        // The screen closes on every outcome; only a failure also shows the server message.
        finish();
        if (!response.isSuccess()) {
            toast(response.getResult_msg());
        }
    }

    /**
     * Not cancelable and not closed by an outside touch, so the user must pick a button: cancel
     * goes to the permission-failed dialog, confirm requests the same three permissions checked in
     * initData.
     */
    private void showH5Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.h5_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v ->{
            dialog.dismiss();
            showPerssionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v ->{
            dialog.dismiss();
            XXPermissions.with(this)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA, Permission.RECORD_AUDIO)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            // On a partial grant allGranted is false, so the failure dialog is
                            // shown instead of the URL request.
                            if (!allGranted) {
                                showPerssionFailed();
                            } else {
                                mPresenter.getApplyCertUrl();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // When nothing was granted, onGranted is not called, so the failure
                            // dialog is shown here.
                            if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
                                    && !XXPermissions.isGranted(mContext, Permission.CAMERA)
                                    && !XXPermissions.isGranted(mContext, Permission.RECORD_AUDIO)) {
                                showPerssionFailed();
                            }
                        }
                    });
        });
    }

    /**
     * The only button dismisses the dialog and finishes the activity, and the dialog cannot be
     * cancelled, so every path through it ends the screen.
     */
    private void showPerssionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v ->{
            dialog.dismiss();
            finish();
        });
    }
}
