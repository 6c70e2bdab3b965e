/*
 * Runs the face-verification step of identity authentication. On start it checks camera and
 * storage permissions, showing an explanatory tip dialog first if any are missing. It then asks
 * the presenter for face parameters and passes the returned values into the cloud face service.
 * Results come back through getFaceParamResult and getFaceResult. A passed verification sets the
 * live-result flag of the User stored under the "USER" preference key to 1, and getFaceResult
 * finishes the activity either way.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torromex.nurse.R;
import com.torromex.nurse.base.MVPActivity;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.contract.IAuthContract;
import com.torromex.nurse.mvp.presenter.AuthPresenter;
import com.torromex.nurse.util.PermissionUtil;
import cn.com.torromex.util.SPUtil;
import com.webank.facelight.process.FaceVerifyStatus;

public class AuthActivity extends MVPActivity<AuthPresenter> implements IAuthContract.IAuthView {
    /**
     * Request code for the camera and storage request; onRequestPermissionsResult only acts on
     * results that carry this code.
     */
    public static final int PERMISSIONCODE = 0x119;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter must exist before onPermissionSucc runs, and initView can reach that
        // method directly.
        this.mPresenter = new AuthPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        setTitle("实名认证");

        // When both permissions are already held, the flow goes straight to fetching face
        // parameters; otherwise the tip dialog decides whether the system request is made.
        if (PermissionUtil.lacksPermissions(mContext, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            showPermissionsDialog();
        } else {
            onPermissionSucc();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener(false);
    }

    public void requestCamera() {
        String[] params = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below API 23 there are no runtime permission prompts, so the flow continues as if the
        // permissions were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(params, PERMISSIONCODE);
        } else {
            onPermissionSucc();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONCODE:
                boolean result = true;
                // Success needs every requested permission granted, and the first denial shows the
                // failure dialog once and stops the loop. For example, grants {GRANTED, DENIED}
                // show the failure dialog at index 1, and onPermissionSucc is not called.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        onPermissionFailed();
                        break;
                    }
                }
                if (result) {
                    onPermissionSucc();
                }
                break;
        }
    }

    private void onPermissionFailed() {
        // Non-cancellable notice telling the user to grant camera access manually and restart; its
        // confirm button only closes the dialog and leaves the activity open.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    private void onPermissionSucc() {
        User user = SPUtil.get("USER", User.class);
        // A stored live result of 1 means verification already passed, so nothing is requested.
        // This requires a User stored under "USER".
        if (user.getLiveResult() != 1) {
            mPresenter.getFaceParam(user.getUname(), user.getCardNo());
        }
    }

    @Override
    public void getFaceParamResult(FaceParamResponse response) {
        if (response.isSuccess()) {
            FaceParamResponse.FaceParam ext = response.getBody();
            User user = SPUtil.get("USER", User.class);

            // The server's face id, order number, app id, nonce, user id, sign and license are
            // passed through unchanged, together with the locally stored user number, the fixed
            // version "1.0.0" and the GRADE verification mode.
            mPresenter.openCloudFaceService(user.getNo(), ext.getFaceId(), ext.getOrderNo(),
                    ext.getAppId(), "1.0.0", ext.getNonce(), ext.getUserId(), ext.getSign(),
                    FaceVerifyStatus.Mode.GRADE, ext.getLicense());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getFaceResult(boolean result, String msg) {
        if (result) {
            User user = SPUtil.get("USER", User.class);
            // The stored user is read, changed and written back, so later launches skip
            // verification through the check in onPermissionSucc.
            user.setLiveResult(1);
            SPUtil.put("USER", user);
        } else {
            toast(msg);
        }
        finish();
    }

    private void showPermissionsDialog() {
        // Explains why the permissions are needed before any system prompt. Cancel leads to the
        // failure notice, and confirm calls requestCamera.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.home_note));
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestCamera();
        });
    }
}
