/*
 * Lists the current user's valid signatures and lets them add one, make one the default, or delete
 * one. Adding starts from a bottom dialog that stores the chosen source in mSignType and then asks
 * for storage permission. Once granted, it either launches SignatureActivity for a handwritten
 * signature or opens the system document picker for an image. The returned file is Base64-encoded
 * and passed to the presenter's addSign, after being scaled by 0.3 if it is over 5 MB. Each
 * successful add, delete or default change calls onResume again, which reloads the list for the
 * user number stored under "USER".
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SignatureAdapter;
import com.torromex.nurse.base.MVPActivity;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.SignatureResponse;
import com.torromex.nurse.mvp.contract.ISignManagerContract;
import com.torromex.nurse.mvp.presenter.SignManagerPresenter;
import cn.com.torromex.util.BitmapUtil;
import com.torromex.nurse.util.DimenUtil;
import com.torromex.nurse.util.RealPathFromUriUtils;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.view.SccaOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名管理
 */
public class SignManagerActivity extends MVPActivity<SignManagerPresenter> implements ISignManagerContract.ISignManagerView {
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Created here so the presenter already exists when onResume asks it for the signature
        // list.
        mPresenter = new SignManagerPresenter(this);
    }

    private ListView mListView;

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        setTitle("签名管理");
        mListView = findView(R.id.sign_list_view);
        // setListener attaches its item callback to this adapter, so initView has to run before
        // setListener or that call dereferences null.
        mSignatureAdapter = new SignatureAdapter(mContext);
        mListView.setAdapter(mSignatureAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list whenever the screen returns to the foreground,
        // including after the picker or SignatureActivity closes. The result handlers below also
        // call onResume directly for the same refresh. It assumes a User has been saved under
        // "USER".
        User user = SPUtil.get("USER", User.class);
        mPresenter.getSign(user.getNo());
    }

    @Override
    protected void setListener() {
        addBackListener(false);
        findView(R.id.sign_manager_add)
                .setOnClickListener(new SccaOnClickListener() {
                    @Override
                    protected void throttle(View v) {
                        showSignDialog();
                    }
                });
        // Each row reports a signature and an operation. Setting the default goes straight to the
        // presenter, while deleting the current default is refused locally with a toast and never
        // reaches the presenter.
        mSignatureAdapter.setOnItemOperaListener((signature, opera) -> {
            switch (opera) {
                case SETDEFAULT:
                    mPresenter.setDefaultSign(signature.getId());
                    break;
                case DELETE:
                    if (signature.isDefault()) {
                        toast("默认签章不支持删除");
                        return;
                    }
                    mPresenter.cancelSign(signature.getId());
                    break;
            }
        });
    }

    /**
     * 操作选择
     */
    private void showSignDialog() {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_sign, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Both options store the source before requesting permission, because onPermissionState
        // reads mSignType later, possibly after the asynchronous permission callback.
        view.findViewById(R.id.sign)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    mSignType = 1;
                    requestCamera();
                });
        view.findViewById(R.id.upload_sign)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                    mSignType = 2;
                    requestCamera();
                });
        view.findViewById(R.id.cancel)
                .setOnClickListener(v -> dialog.dismiss());

        // The window changes follow show(). The dialog sits at the bottom on a transparent
        // background, with its width set to the screen width minus 32 dp converted through
        // DimenUtil.dip2px.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DimenUtil.getWidth(mContext) - DimenUtil.dip2px(mContext, 32));
        dialog.getWindow().setAttributes(params);
    }


    /**
     * MIME filter given to the document picker so that only images are offered.
     */
    private final String IMAGE_TYPE = "image/*";//相册中获取
    /**
     * Request code matched in onActivityResult to recognise the picker's result.
     */
    private final int IMAGE_CODE = 0x102;
    /**
     * Request code matched in onRequestPermissionsResult before success is reported.
     */
    public static final int PERMISSIONCODE = 0x112;

    // 1：手写签名，其它：相册上传
    private int mSignType;

    public void requestCamera() {
        //低于 Android 6.0 的直接放行
        String[] perms = {permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On these versions the answer arrives asynchronously through
            // onRequestPermissionsResult.
            requestPermissions(perms, PERMISSIONCODE);
        } else {
            onPermissionState(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop stops at the first denied entry and reports failure once. Success is reported
        // only when no entry was denied and the request code is PERMISSIONCODE. An empty
        // permissions array leaves success true, so it also counts as granted.
        boolean success = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//说明用户拒绝了权限申请
                success = false;
                onPermissionState(success);
                break;
            }
        }
        if (success && requestCode == PERMISSIONCODE) {//全部授权
            onPermissionState(success);
        }
    }

    /**
     * 状态
     *
     * @param success
     */
    public void onPermissionState(boolean success) {
        // A granted state continues the flow picked in showSignDialog: mSignType 1 launches
        // SignatureActivity, and any other value, including the initial 0, opens the album.
        if (!success) {//用户拒绝权限处理
            showPermissionFailed();
        } else {
            //授权成功后，打开手写签名或相册
            if (mSignType == 1) {
                skipForResult(SignatureActivity.class);
            } else {
                openAlbum();
            }

        }
    }


    public void showPermissionFailed() {
        // This dialog cannot be dismissed by touching outside it or by the back key; only the
        // confirm button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(view);
        Dialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.getWindow().setBackgroundDrawable(getDrawable(R.drawable.shape_dialog_bg));
        dialog1.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog1.dismiss();
        });
    }

    /*打开相册*/
    private void openAlbum() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to images that can be
        // opened as streams. The result returns tagged with IMAGE_CODE.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(IMAGE_TYPE);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, IMAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches pass the user number to addSign. The third argument marks the source: 0
        // for an album image, 1 for a handwritten one.
        User user = SPUtil.get("USER", User.class);
        //相册处理
        if (requestCode == IMAGE_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    // The content URI is turned into a file path so its size can be checked. A
                    // failure in resolving, decoding or encoding lands in the same toast.
                    String filePath = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                    // Files up to mFileSize are encoded as decoded. Larger ones go through
                    // reSizeBitmap with factor 0.3 first, so a 6 MB photo is reduced while a 4 MB
                    // one is sent unchanged.
                    if (!isLarge(filePath, mFileSize)) {
                        Bitmap bitmap = BitmapUtil.getBitmap(filePath);
                        String base64 = BitmapUtil.bitmap2Base64(bitmap);
                        mPresenter.addSign("PNG", base64, 0, user.getNo());
                    } else {
                        Bitmap bitmap = BitmapUtil.reSizeBitmap(BitmapUtil.getBitmap(filePath), 0.3f);
                        String base64 = BitmapUtil.bitmap2Base64(bitmap);
                        mPresenter.addSign("PNG", base64, 0, user.getNo());
                    }
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
        //手签处理
        if (requestCode == mRequestCode) {
            if (resultCode == mResultCode) {
                try {
                    Bundle extras = data.getExtras();
                    String filePath = extras.getString("path");
                    if (!isLarge(filePath, mFileSize)) {
                        Bitmap bitmap = BitmapUtil.getBitmap(filePath);
                        String base64 = BitmapUtil.bitmap2Base64(bitmap);
                        mPresenter.addSign("PNG", base64, 1, user.getNo());
                    } else {
                        Bitmap bitmap = BitmapUtil.reSizeBitmap(BitmapUtil.getBitmap(filePath), 0.3f);
                        String base64 = BitmapUtil.bitmap2Base64(bitmap);
                        mPresenter.addSign("PNG", base64, 1, user.getNo());
                    }
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    /**
     * Size threshold in bytes: 5 * 1024 * 1024 = 5,242,880.
     */
    private final long mFileSize = 5 * 1024 * 1024;

    /**
     * 判断大小
     *
     * @param size
     * @return
     */
    private boolean isLarge(String path, long size) {
        // File.length() returns 0 for a path that does not exist, so such a path is treated as not
        // large.
        File file = new File(path);
        return file.length() > size;
    }

    @Override
    public void addSignResult(BaseResponse response) {
        // On success, onResume is called to reload the list so the new signature appears. On
        // failure, the server's message is shown.
        if (response.isSuccess()) {
            onResume();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void cancelSignResult(BaseResponse response) {
        // Same reload-or-toast handling as addSignResult, so a deleted signature disappears from
        // the list.
        if (response.isSuccess()) {
            onResume();
        } else {
            toast(response.getResult_msg());
        }
    }

    private SignatureAdapter mSignatureAdapter;

    @Override
    public void getSignResult(SignatureResponse response) {
        if (response.isSuccess()) {
            // Only signatures whose isValid() is true are shown. The adapter's data is replaced,
            // so a response with no valid entries empties the list.
            List<SignatureResponse.Signature> data = new ArrayList<>();
            for (SignatureResponse.Signature signature : response.getBody()) {
                if (signature.isValid())
                    data.add(signature);
            }
            mSignatureAdapter.setData(data);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void setDefaultSignResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Reloading after success lets the list reflect which signature is now the default.
            onResume();
        } else {
            toast(response.getResult_msg());
        }
    }


    @Override
    protected void initData() {
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_sign_manager;
    }
}
