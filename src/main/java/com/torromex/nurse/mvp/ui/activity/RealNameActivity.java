/*
 * Runs the real-name face check for the stored user. initData asks for camera and storage
 * permission if needed, then shows the user's name and ID number read from the stored USER record
 * and locks both fields. The confirm and retry buttons request face parameters from the server.
 * getFaceParamResult hands them to the cloud face service, and getFaceResult marks the user as
 * verified and switches the panels. At each point of the flow only one of the form, failure and
 * success panels is visible.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.contract.IRealNameContract;
import com.torromex.nurse.mvp.presenter.RealNamePresenter;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.yc.statusbar.bar.StateAppBar;

public class RealNameActivity extends MVPActivity<RealNamePresenter> implements IRealNameContract.IRealNameView {

    private EditText mTvName;
    private EditText mTvIdNumber;
    private TextView mTvConfirm;
    private View mFailRoot;
    private TextView mTvFailReAuth;
    private TextView mTvSuccBack;
    private View mSuccRoot;
    private View mRoot;
    private String mRealName;
    private String mIdCardNo;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new RealNamePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("实名认证");
        mRoot = findView(R.id.real_name_root);
        // The form panel starts visible while the failure and success panels are hidden;
        // getFaceResult later swaps them.
        mRoot.setVisibility(View.VISIBLE);
        mTvName = findView(R.id.real_name_tv_name);
        mTvIdNumber = findView(R.id.real_name_tv_id_number);
        mTvConfirm = findView(R.id.real_name_tv_comfirm);
        mFailRoot = findView(R.id.real_name_fail_root);
        mFailRoot.setVisibility(View.GONE);
        mTvFailReAuth = findView(R.id.real_name_fail_tv_reauth);
        mSuccRoot = findView(R.id.real_name_succ_root);
        mSuccRoot.setVisibility(View.GONE);
        mTvSuccBack = findView(R.id.real_name_succ_tv_back);
    }

    @Override
    protected void initData() {
        // If either permission is missing, the explanation dialog opens first; its confirm button
        // leads to requestCamera.
        if (!XXPermissions.isGranted(mContext, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA)) {
            showPermissionsDialog();
        }
        try {
            // If reading the user throws, the exception is caught before setEnabled, so both
            // fields stay editable and empty.
            User user = SPUtil.get("USER", User.class);
            mRealName = user.getUname();
            mIdCardNo = user.getCardNo();
            if (!TextUtils.isEmpty(mRealName)) {
                mTvName.setText(ScriptUtil.realNameD(mRealName));
            }
            if (!TextUtils.isEmpty(mIdCardNo)) {
                mTvIdNumber.setText(ScriptUtil.idNumberD(mIdCardNo));
            }
            mTvName.setEnabled(false);
            mTvIdNumber.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvConfirm.setOnClickListener(v -> {
            User user = SPUtil.get("USER", User.class);
            int liveResult = user.getLiveResult();
            // A liveResult of 1 is the verified marker written by getFaceResult, so taps after a
            // successful check do nothing.
            if (liveResult != 1) {
                mPresenter.getFaceParam(user.getUname(), user.getCardNo());
            }
        });
        mTvFailReAuth.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View view) {
                User user = SPUtil.get("USER", User.class);
                int liveResult = user.getLiveResult();
                if (liveResult != 1) {
                    mPresenter.getFaceParam(user.getUname(), user.getCardNo());
                }
            }
        });
        mTvSuccBack.setOnClickListener(v -> finish());
    }

    public void requestCamera() {
        XXPermissions.with(getActivity())
                .permission(Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA)
                .request((permissions, all) -> {
                    // Only a partial or full denial reacts, by showing the failure dialog; a full
                    // grant does nothing further.
                    if (!all) {
                        onPermissionFailed();
                    }
                });
    }

    /**
     * A non-cancelable notice whose confirm button is the only way to dismiss it.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    public void getFaceParamResult(FaceParamResponse response) {
        if (response.isSuccess()) {
            FaceParamResponse.FaceParam param = response.getBody();
            User user = SPUtil.get("USER", User.class);
            // Combines the user's number with the server-issued face parameters and requests GRADE
            // mode. The outcome comes back through getFaceResult.
            mPresenter.openCloudFaceService(user.getNo(),
                    param.getFaceId(), param.getOrderNo(),
                    param.getAppId(),
                    "1.0.0", param.getNonce(),
                    param.getUserId(),
                    param.getSign(), FaceVerifyStatus.Mode.GRADE,
                    param.getLicense()
            );
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getFaceResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            User user = SPUtil.get("USER", User.class);
            // Persisting liveResult 1 makes later confirm and retry taps skip the server request.
            user.setLiveResult(1);
            SPUtil.put("USER", user);
            // 成功
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.VISIBLE);
        } else {
            // 失败
            toast(msg);
            // On failure the form is hidden and the failure panel's retry button becomes the way
            // back into the check.
            mRoot.setVisibility(View.GONE);
            mFailRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel dismisses this dialog and shows the failure notice in its place; confirm dismisses it
     * and starts the runtime permission request.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.home_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestCamera();
        });
    }
}
