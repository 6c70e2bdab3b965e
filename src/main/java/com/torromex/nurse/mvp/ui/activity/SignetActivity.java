/*
 * Manages the current user's signets, meaning signature or seal images. The list comes from the
 * presenter, keyed by the user number stored under "USER", and only valid entries are shown;
 * otherwise an empty view appears. The add button may first check the user's certificate status,
 * then offers handwriting or an album image. Camera and storage permissions must be granted before
 * either source opens. A returned image larger than 512000 bytes is compressed, then uploaded as
 * Base64. Every successful add, delete or set-default result reloads the list.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.camera2.activity.PhotoCropActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.SccaText;

import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SignetAdapter;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISignetContract;
import com.torromex.nurse.mvp.presenter.SignetPresenter;
import com.torromex.nurse.util.RealPathFromUriUtils;
import com.torromex.nurse.util.UiConfigUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SignetActivity extends MVPActivity<SignetPresenter> implements ISignetContract.ISignetView {

    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListEmpty;
    /**
     * Source chosen in the sign dialog: 1 for handwriting, 2 for album. It is set before the
     * permission request and read in onPermissionSucc once access is granted.
     */
    private int mSignType;
    private SignetAdapter mSignetAdapter;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SignetPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("签名管理");
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.signet_smart_refresh);
        mListView = findView(R.id.signet_list_view);
        mSignetAdapter = new SignetAdapter(mContext);
        mListView.setAdapter(mSignetAdapter);
    }

    @Override
    protected void initData() {
        loadRefresh();
    }

    @Override
    protected void setListener() {
        addBackListener();
        // Pull-to-refresh fetches the list again. The spinner is stopped by getSignetResult or
        // onError.
        mRefresh.setOnRefreshListener(refreshLayout -> loadRefresh());
        findView(R.id.signet_add).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // When the new certificate standard is configured, the server is asked first and
                // fetchUserCertStatusResult decides which dialog to show. Otherwise the sign
                // dialog opens directly.
                if(UiConfigUtil.isCertNewStandard()){
                    mPresenter.fetchUserCertStatus();
                } else {
                    showSignDialog();
                }
            }
        });
        mSignetAdapter.setOnItemOperaListener((item, opera) -> {
            switch (opera) {
                case SETDEFAULT:
                    mPresenter.setDefaultSignet(item.getId());
                    break;
                case DELETE:
                    // A default signet is refused here, and no delete request is sent.
                    if (item.isDefault()) {
                        toast("默认签章不支持删除");
                        return;
                    }
                    mPresenter.cancelSignet(item.getId());
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * The signet list is keyed by the number of the user stored under "USER".
     */
    public void loadRefresh() {
        User user = SPUtil.get("USER", User.class);
        mPresenter.getSignet(user.getNo());
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        // Both the refresh and the load-more indicators are ended so neither stays spinning after
        // a failed call.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
    }

    /**
     * Shown when the user has no valid certificate. It cannot be cancelled by back or outside
     * taps, and confirming opens CertApplyH5Activity.
     */
    private void showValidDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = dialogView.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您当前暂无有效电子签名认证证书，请完成证书申领后，" +
                "进行印章申领操作。");
        View tvCancel = dialogView.findViewById(R.id.dialog_tv_cancel);
        View tvComfirm = dialogView.findViewById(R.id.dialog_tv_comfirm);
        tvCancel.setOnClickListener(v->{
            dialog.dismiss();
        });
        tvComfirm.setOnClickListener(v->{
            dialog.dismiss();
            skip(CertApplyH5Activity.class);
        });
    }

    private void showSignDialog() {
        // when neither option is configured, both are shown
        boolean forceTakePhoto = false;
        if (!UiConfigUtil.isHandwriting() && !UiConfigUtil.isPhoto()) {
            forceTakePhoto = true;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        SccaText tvWriteBtn = view.findViewById(R.id.signet_handwriting);
        // Each button is shown if its own flag is set, or if forceTakePhoto is set because neither
        // flag is.
        tvWriteBtn.setVisibility(forceTakePhoto || UiConfigUtil.isHandwriting() ? View.VISIBLE : View.GONE);
        tvWriteBtn.setOnClickListener(v -> {
            dialog.dismiss();
            mSignType = 1;
            requestCamera();
        });
        SccaText tvAlbumBtn = view.findViewById(R.id.signet_photo);
        tvAlbumBtn.setVisibility(forceTakePhoto || UiConfigUtil.isPhoto() ? View.VISIBLE : View.GONE);
        tvAlbumBtn.setOnClickListener(v -> {
            dialog.dismiss();
            mSignType = 2;
            requestCamera();
        });
        // The divider is visible only when both flags are equal, which means both buttons are
        // visible, either because both are enabled or because neither is.
        view.findViewById(R.id.signet_divide).setVisibility(UiConfigUtil.isPhoto() != UiConfigUtil.isHandwriting() ? View.GONE : View.VISIBLE);
        // The paired backgrounds are used under the same condition, when both buttons appear
        // together.
        if (UiConfigUtil.isHandwriting() == UiConfigUtil.isPhoto()) {
            tvWriteBtn.setBackgroundResource(R.drawable.selector_hand_write_bg);
            tvAlbumBtn.setBackgroundResource(R.drawable.selector_album_bg);
        }
        view.findViewById(R.id.signet_cancel).setOnClickListener(v -> dialog.dismiss());
        // Bottom-anchored panel with a transparent window background. Its width is the screen
        // width minus 32dp converted to pixels, so a margin is left on the sides.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32.0F));
        dialog.getWindow().setAttributes(lp);
    }

    public void requestCamera() {
        // Both permissions must be granted. The all flag is false on a partial grant, which leads
        // to the failure dialog.
        XXPermissions.with(getActivity())
                .permission("android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE")
                .request((permissions, all) -> {
                    if (all) {
                        onPermissionSucc();
                    } else {
                        onPermissionFailed();
                    }
                });
    }

    private void onPermissionSucc() {
        // Any value other than 1 opens the album.
        if (mSignType == 1) {
            skipForResult(SignetWriteActivity.class);
        } else {
            openAlbum();
        }
    }

    /**
     * The dialog only dismisses itself. Permissions are not requested again from here.
     */
    public void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = dialogView.findViewById(R.id.dialog_tv_content);
        tvContent.setText("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        View tvComfirm = dialogView.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setOnClickListener(v -> dialog.dismiss());
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The system document picker, limited to openable images. Request code 0x102 is matched in
        // onActivityResult.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, 0x102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is read once and used by both result branches below.
        User user = SPUtil.get("USER", User.class);
        if (requestCode == 0x102) {
            if (resultCode == RESULT_OK) {
                try {
                    // A null data intent or a failed path lookup throws inside the try, which
                    // shows the failure toast instead of crashing.
                    String realPathFromURI = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                    PhotoCropActivity.start(mContext, realPathFromURI);
                    // The crop result comes back through a static callback registered right after
                    // the crop screen is started.
                    PhotoCropActivity.setResultBack(result -> {
                        if (result.isResult()) {
                            String cropPath = result.getPath();
                            // 512000 bytes is 500 × 1024. Larger crops are compressed into a new
                            // random cache path, and that path is uploaded instead.
                            if (BitmapUtil.isLarge(cropPath, 512000L)) {
                                String compressPath = CacheUtil.getImageRandomPath();
                                BitmapUtil.compressPicture(cropPath, compressPath, 500);
                                cropPath = compressPath;
                            }
                            // The third argument is 0 for album images and 1 for handwritten ones.
                            mPresenter.addSignet("PNG", BitmapUtil.path2Base64(cropPath), 0, user.getNo());
                        } else {
                            toast(result.getMessage());
                        }
                    });
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
        // This branch handles the handwriting screen's return. Only a result code equal to
        // mResultCode counts as success; any other code is reported as a cancellation.
        if(requestCode == mRequestCode){
            if(resultCode == mResultCode){
                try {
                    // The handwriting screen returns its image file path in the "path" extra.
                    // Missing extras throw and are caught below.
                    String signetPath = Objects.requireNonNull(data.getExtras()).getString("path");
                    if (BitmapUtil.isLarge(signetPath, 512000L)) {
                        String compressPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(signetPath, compressPath, 500);
                        signetPath = compressPath;
                    }
                    mPresenter.addSignet("PNG", BitmapUtil.path2Base64(signetPath), 1, user.getNo());
                } catch (Exception e){
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    @Override
    public void addSignetResult(BaseResponse response) {
        // On success the whole list is reloaded rather than the new item being inserted locally.
        if (response.isSuccess()) {
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void cancelSignetResult(BaseResponse response) {
        if (response.isSuccess()) {
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignetResult(SignetResponse response) {
        // The refresh is finished before the response is checked, so it ends on both outcomes.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            // Only valid signets are kept. For example, if three come back and one is invalid, two
            // are shown; if none are valid, the empty view is shown instead.
            List<SignetResponse.Signet> body = new ArrayList<>();
            for (SignetResponse.Signet signet : response.getBody()) {
                if(signet.isValid()){
                    body.add(signet);
                }
            }
            if (body.isEmpty()) {
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The adapter is only updated when there is something to show. On the empty paths
                // it keeps its old data behind the hidden list.
                mSignetAdapter.setData(body);
            }
        } else {
            toast(response.getResult_msg());
            mListEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDefaultSignetResult(BaseResponse response) {
        if (response.isSuccess()) {
            loadRefresh();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        if(response.isSuccess()){
            // With a certificate the sign dialog opens. Without one the user is prompted to apply
            // for a certificate first.
            if (response.getBody().isHasCert()){
                showSignDialog();
            } else {
                showValidDialog();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signet;
    }
}
