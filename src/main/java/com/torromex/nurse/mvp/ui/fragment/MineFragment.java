/*
 * Runs the personal-centre screen: it shows the stored user profile, lets the user change the
 * avatar, shows certificate status, handles the certificate PIN switch, links to the management
 * screens, and logs out. The MinePresenter created in beforeSetView does the network work, and its
 * results come back through the IMineView callbacks lower down. onResume asks for certificate data
 * each time the screen returns, and the result callbacks fill the certificate rows and cache
 * mUserCertStatus. The certificate click handlers read that cache later. The avatar flow stores
 * the chosen type in mCameraType and the file in mPath across asynchronous dialogs, permission
 * requests and activity results, and the upload result reads mPath again.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.OperaItem;
import cn.com.torromex.view.SccaText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IMineContract;
import com.torromex.nurse.mvp.presenter.MinePresenter;
import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.CloudCertApplyH5Activity;
import com.torromex.nurse.mvp.ui.activity.LoginBridgeActivity;
import com.torromex.nurse.mvp.ui.activity.ManageActivity;
import com.torromex.nurse.mvp.ui.activity.ProtoManagerActivity;
import com.torromex.nurse.mvp.ui.activity.RealNameActivity;
import com.torromex.nurse.mvp.ui.activity.SecurityActivity;
import com.torromex.nurse.mvp.ui.activity.SignetActivity;
import com.torromex.nurse.mvp.ui.activity.VersionActivity;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.util.CertStatusUtil;
import cn.com.torromex.util.MultiClickDetector;
import com.torromex.nurse.util.RealPathFromUriUtils;
import cn.com.torromex.util.ScriptUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;

import java.util.List;

/**
 * Only one screen uses this class, reached through getInstance. The result methods below are
 * called by MinePresenter and only update views, cached fields or the stored "USER" record.
 */
public class MineFragment extends MVPFragment<MinePresenter> implements IMineContract.IMineView {
    /**
     * Holds the shared instance for getInstance. onDestroy clears it only when it still points at
     * the object being destroyed, so the next getInstance call builds a fresh fragment.
     */
    private static MineFragment mInstance;
    private ImageView mImgHeader;
    private TextView mTvName;
    private TextView mTvStatus;
    private TextView mTvIdCard;
    private TextView mTvPhone;
    private TextView mTvNo;
    private OperaItem mOperaCert;
    private OperaItem mOperaCloudCert;
    private OperaItem mOperaPin;
    private SccaText mBtnExit;
    private User mUser;
    /**
     * Set by the two buttons in showCameraDialog before any permission prompt. It is read later in
     * onPermissionSucc, after the asynchronous permission path, which is why it is kept as a
     * field. Any value other than 1 opens the album.
     */
    private int mCameraType;//1  拍照 2  相册
    /**
     * Path of the image being uploaded. The camera callback or onActivityResult sets it, and it is
     * swapped for the compressed copy when the file is large. doUploadAvatarResult reads it again
     * to show and store the new avatar, so it must still name the uploaded file when that result
     * arrives.
     */
    private String mPath;
    /**
     * Stays null until fetchUserCertStatusResult succeeds, and only the new-standard path calls
     * that. A failed fetch keeps the previous value. The certificate click handlers treat null the
     * same as "no usable certificate".
     */
    private UserCertStatusResponse.UserCertStatus mUserCertStatus;
    private View mSecurity;
    /**
     * Counts taps on the header area. Only when detectClick reports true does the new-standard
     * "local certificate lost" dialog appear.
     */
    private MultiClickDetector multiClickDetector = new MultiClickDetector(5);

    /**
     * Builds the fragment lazily on the first call, or on the first call after the cached one was
     * destroyed. Every other call returns the same object.
     */
    public static MineFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MineFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking identity keeps a destroyed older object from clearing a reference that has
        // already been replaced by a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // onResume and the click listeners call mPresenter without a null check, so it must be
        // assigned here before they run.
        mPresenter = new MinePresenter(this);
    }

    @Override
    protected void initView() {
        setTitle("个人中心");
        mImgHeader = findView(R.id.mine_img_header);
        mTvName = findView(R.id.mine_tv_name);
        mTvIdCard = findView(R.id.mine_tv_id_card);
        mTvStatus = findView(R.id.mine_tv_status);
        mTvPhone = findView(R.id.mine_tv_phone);
        mTvNo = findView(R.id.mine_tv_no);
        mOperaCert = findView(R.id.mine_opera_cert);
        mOperaCloudCert = findView(R.id.mine_opera_cloud_cert);
        mOperaPin = findView(R.id.mine_opera_pin);
        mBtnExit = findView(R.id.mine_btn_exit);
        // initUser may reschedule itself until the stored user record exists, so the profile views
        // can fill in after initView has returned.
        initUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Two certificate backends are in use. The new standard fetches a status object that also
        // feeds the click handlers. The older path only queries the certificate to show its
        // expiry. Both run on every resume, so the rows refresh after the user comes back from a
        // certificate screen.
        if (UiConfigUtil.isCertNewStandard()) {
            mPresenter.fetchUserCertStatus();
        } else {
            mPresenter.queryCert();
        }

        try {
            // The switch shows on whenever a non-empty PIN is saved under Config.getCertPin(). If
            // reading it throws, the switch keeps whatever state it had.
            String mPin = SPUtil.get(Config.getCertPin(), String.class);
            mOperaPin.setToggleState(!TextUtils.isEmpty(mPin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOperaCloudCert.setVisibility(UiConfigUtil.isCertNewStandardCloudCert() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        findView(R.id.mine_ll_header).setOnClickListener(v -> {
            // Only the new-standard mode reacts to header taps. With the older mode this listener
            // does nothing.
            if (UiConfigUtil.isCertNewStandard()) {
                if (multiClickDetector.detectClick()) {
                    showNoCertDialog("本地证书丢失,请前往补办证书");
                }
            }
        });
        mImgHeader.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                showCameraDialog();
            }
        });
        mTvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users already verified get no action. In new-standard mode verification is done
                // by applying for a certificate, so only an explanatory dialog appears instead of
                // RealNameActivity.
                if (User.isActive()) {
                    return;
                }
                if (UiConfigUtil.isCertNewStandard()) {
                    showAuthDialog();
                } else {
                    skip(RealNameActivity.class);
                }
            }
        });
        mOperaCert.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                if (UiConfigUtil.isCertNewStandard()) {
                    // All three permissions must already be granted. If any is missing,
                    // showH5Dialog explains why and requests them, then makes the same choice
                    // below once everything is granted.
                    if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)) {
                        showH5Dialog();
                    } else {
                        // The certificate list page opens only when the cached status reports both
                        // a certificate and a new one. A null status or either flag false leads to
                        // the dialog for applying for the mobile certificate.
                        if (mUserCertStatus != null && (mUserCertStatus.isHasCert() & mUserCertStatus.isNewCert())) {
                            mPresenter.fetchCertListPageUrl();
                        } else {
                            showNoCertDialog("您当前选择申请的证书类型为移动电子签名认书，该证书仅用于移动APP电子签名操作。如您需要进行电脑端电子签名操作，请申请电子签名认证证书");
                        }
                    }
                } else {
                    skip(CertActivity.class);
                }
            }
        });
        mOperaCloudCert.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                // Mirrors the mobile-certificate handler, but uses the cloud flags, the cloud page
                // URL and the cloud apply dialog.
                if (UiConfigUtil.isCertNewStandardCloudCert()) {
                    if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO)) {
                        showCloudH5Dialog();
                    } else {
                        if (mUserCertStatus != null && (mUserCertStatus.isHasCloudCert() & mUserCertStatus.isNewCloudCert())) {
                            mPresenter.fetchCloudCertListPageUrl();
                        } else {
                            showNoCloudCertDialog("您当前选择申请的证书类型为电子签名认书，该证书仅用于电脑端电子签名操作。如您需要在移动APP中进行电子签名操作，请申请移动电子签名认证证书。");
                        }
                    }
                } else {
                    skip(CertActivity.class);
                }
            }
        });
        mOperaPin.setOnToggleChangeListener(new OperaItem.OnToggleChangeListener() {
            @Override
            public void onToggleChange(boolean isOn) {
                // Only a change made while the user is pressing the switch is handled. State set
                // from code elsewhere in this class passes through here with no effect.
                if (!mOperaPin.getToggleSwitch().isPressed()) {
                    return;
                }
                // With the older standard, turning the switch on needs a valid certificate and a
                // PIN that passes the check, and turning it off deletes the saved PIN. With the
                // new standard the switch is always put back off and a tip about automatic signing
                // authorisation appears.
                if (!UiConfigUtil.isCertNewStandard()) {
                    if (isOn) {
                        // A certificate that fails the validity check puts the switch back off
                        // before the keyboard opens.
                        if (!CertStatusUtil.getInstance().isVolid(mContext)) {
                            mOperaPin.setToggleState(false);
                            return;
                        }
                        SccaKeyBoard.create(getActivity())
                                .setOutSideClick(true)
                                .setHidden(true)
                                .setTitle("请输入证书密码")
                                .addListener(new SccaKeyBoard.OnResultListener() {
                                    @Override
                                    public void result(String data) {
                                        User user = SPUtil.get("USER", User.class);
                                        String username;
                                        // The user id goes through EncryptUtil.encryUserName only
                                        // when both the stored value under Config.getDID() and
                                        // Config.getLDID() are empty. Otherwise the raw id is
                                        // passed to the PIN check.
                                        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
                                            username = EncryptUtil.encryUserName(mContext, user.getId());
                                        } else {
                                            username = user.getId();
                                        }
                                        // The PIN is checked against the SM2 key. A success string
                                        // of "false" means the PIN is wrong. Any other success
                                        // value saves the PIN, so onResume shows the switch on
                                        // from then on.
                                        DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), data, new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                if ("false".equals(s)) {
                                                    toast("密码错误");
                                                    mOperaPin.setToggleState(false);
                                                } else {
                                                    SPUtil.put(Config.getCertPin(), data);
                                                }
                                            }

                                            @Override
                                            public void onError(String s) {
                                                // One specific error code gets its own message
                                                // asking the user to apply for a certificate first.
                                                // Other codes are turned into text by ErrorUtil.
                                                // Every error path resets the switch to off.
                                                if ("0x00000070".equals(s)) {
                                                    toast("用户未申请证书,请先申请证书");
                                                } else {
                                                    toast(ErrorUtil.getErrorMsg(s));
                                                }
                                                mOperaPin.setToggleState(false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void finish() {
                                        toast("用户取消");
                                        mOperaPin.setToggleState(false);
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        // Removing the saved PIN makes onResume show the switch off on later
                        // visits.
                        SPUtil.remove(Config.getCertPin());
                    }
                } else {
                    mOperaPin.setToggleState(false);
                    showTipsDialog();
                }
            }
        });
        // The remaining rows have no conditions and simply open their screens through skip.
        OperaItem mOperaSignManage = findView(R.id.mine_opera_sign);
        mOperaSignManage.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                skip(ManageActivity.class);
            }
        });
        OperaItem mOperaSignetManager = findView(R.id.mine_opera_sign_manager);
        mOperaSignetManager.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                skip(SignetActivity.class);
            }
        });


        OperaItem mOperaProto = findView(R.id.mine_opera_proto);
        mOperaProto.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                skip(ProtoManagerActivity.class);
            }
        });
        OperaItem mAccountSecurity = findView(R.id.mine_opera_account_security);
        mAccountSecurity.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                skip(SecurityActivity.class);
            }
        });
        OperaItem mOperaAccountApp = findView(R.id.mine_opera_account_app);
        mOperaAccountApp.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                skip(VersionActivity.class);
            }
        });
        mBtnExit.setOnClickListener(v -> showExitDialog());
    }

    /**
     * The prompt cannot be dismissed by tapping outside or pressing back, so the user must pick a
     * button. Cancel goes straight to the failure dialog. Confirm requests storage and camera,
     * then continues with onPermissionSucc only when every requested permission was granted. A
     * partial grant shows the failure dialog.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.home_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(getActivity()).permission(Permission.MANAGE_EXTERNAL_STORAGE, Permission.CAMERA).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        onPermissionSucc();
                    } else {
                        onPermissionFailed();
                    }
                }
            });
        });
    }

    private void initUser() {
        // Reads the profile from the "USER" record. If it is not stored yet, this method posts
        // itself again after 500 ms and repeats until the record exists, without any retry limit.
        mUser = SPUtil.get("USER", User.class);
        if (mUser == null) {
            new Handler().postDelayed(this::initUser, 500);
            return;
        }
        // The stored avatar is a Base64 string decoded to a bitmap. It is cropped to the centre
        // and then to a circle. Memory and disk caching are turned off, so an updated avatar is
        // not replaced by an older cached image.
        if (!TextUtils.isEmpty(mUser.getAvatar()))
            Glide.with(requireActivity())
                    .load(BitmapUtil.base642Bitmap(mUser.getAvatar()))
                    .apply(new RequestOptions().transforms(new CenterCrop(), new CircleCrop()))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImgHeader);
        mTvName.setText(mUser.getUname());
        if (TextUtils.isEmpty(mUser.getCardNo())) {
            mTvIdCard.setText("");
        } else {
            mTvIdCard.setText(ScriptUtil.idNumberD(mUser.getCardNo()));
        }

        // Only a liveResult of exactly 1 counts as verified. Any other value, 0 included, shows
        // the unverified label and background.
        boolean isActive = mUser.getLiveResult() == 1 ? true : false;
        mTvStatus.setText(isActive ? "已实名" : "未实名");
        mTvStatus.setBackgroundResource(isActive ? R.drawable.shape_own_active_status : R.drawable.shape_own_unactive_status);
        mTvPhone.setText(mUser.getCellphone());
        mTvNo.setText(mUser.getNo());
    }

    /**
     * Both photo buttons store their type before checking permissions, because the permission
     * dialog may take over and onPermissionSucc needs the type afterwards. Cancel only closes the
     * sheet.
     */
    private void showCameraDialog() {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_header, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView);
        AlertDialog mImgDialog = builder.create();
        mImgDialog.setCanceledOnTouchOutside(true);
        mImgDialog.show();
        mView.findViewById(R.id.takephoto).setOnClickListener(v -> {
            mImgDialog.dismiss();
            mCameraType = 1;
            if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)) {
                showPermissionsDialog();
            } else {
                onPermissionSucc();
            }
        });
        mView.findViewById(R.id.album).setOnClickListener(v -> {
            mImgDialog.dismiss();
            mCameraType = 2;
            if (!XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE)) {
                showPermissionsDialog();
            } else {
                onPermissionSucc();
            }
        });
        mView.findViewById(R.id.cancel).setOnClickListener(v -> {
            mImgDialog.dismiss();
        });
        mImgDialog.getWindow().setGravity(Gravity.BOTTOM);//设置弹出方向
        mImgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mImgDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = mImgDialog.getWindow().getAttributes();
        // The sheet sits at the bottom with a transparent background. Its width is the screen
        // width minus dip2px(32). For example, on a 1080-pixel-wide screen where dip2px(32)
        // returns 96, the width is 984 pixels.
        lp.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(32));
        mImgDialog.getWindow().setAttributes(lp);
    }

    /**
     * Confirm asks the presenter to log out, removes the stored "TOKEN", finishes the host
     * activity and opens LoginBridgeActivity with "toast" set to false. doLogoutResult does
     * nothing, so the screen never waits for the logout reply.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.doLogout();
            SPUtil.remove("TOKEN");
            mContext.finish();
            Bundle bundle = new Bundle();
            bundle.putBoolean("toast", false);
            skip(LoginBridgeActivity.class, bundle);
        });
    }


    /**
     * A blocking notice that cannot be cancelled. Its only button just closes it, and no further
     * action follows.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText("初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Type 1 starts CameraActivity and registers its static result callback. When the callback
     * reports a result, the photo path is used. A file that isLarge judges over 500 * 1024 =
     * 512000 is compressed into a new random cache path with a limit of 500, and that copy is
     * uploaded instead. Upload sends the file as Base64 together with the user's No. Any other
     * type opens the document picker.
     */
    private void onPermissionSucc() {
        if (mCameraType == 1) {
            CameraActivity.start(getActivity());
            CameraActivity.setResultBack(result -> {
                if (result.isResult()) {
                    mPath = result.getPath();
                    User user = SPUtil.get("USER", User.class);
                    if (BitmapUtil.isLarge(mPath, 500 * 1024)) {
                        String tPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(mPath, tPath, 500);
                        mPath = tPath;
                    }
                    mPresenter.doUploadAvatar(BitmapUtil.path2Base64(mPath), user.getNo());
                } else {
                    toast("拍照失败");
                }
            });
        } else {
            openAlbum();
        }
    }

    /**
     * Asks the system document picker for one openable image of any image type. It is started on
     * the host activity, and request code 6018 is the code onActivityResult matches.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        requireActivity().startActivityForResult(intent, 6018);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6018) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    User user = SPUtil.get("USER", User.class);
                    mPath = RealPathFromUriUtils.getRealPathFromUri(mContext, data.getData());
                    if (BitmapUtil.isLarge(mPath, 500 * 1024)) {
                        String tPath = CacheUtil.getImageRandomPath();
                        BitmapUtil.compressPicture(mPath, tPath, 500);
                        mPath = tPath;
                    }
                    mPresenter.doUploadAvatar(BitmapUtil.path2Base64(mPath), user.getNo());
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    @Override
    public void doUploadAvatarResult(BaseResponse result) {
        if (result.isSuccess()) {
            Glide.with(requireActivity())
                    .load(mPath)
                    .apply(new RequestOptions().transforms(new CenterCrop(), new CircleCrop()))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImgHeader);
            User user = SPUtil.get("USER", User.class);
            Bitmap bitmap = BitmapUtil.getBitmap(mPath);
            user.setAvatar(BitmapUtil.bitmap2Base64(bitmap));
            SPUtil.put("USER", user);
            bitmap.recycle();
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void doLogoutResult(BooleanResponse result) {

    }

    @Override
    public void doQueryCertResult(CertResponse result) {
        String certEffDate;
        if (result.isSuccess() && !result.getBody().isEmpty()) {
            certEffDate = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(result.getBody().get(0).getCertNotafter()));
            mOperaCert.setContent(certEffDate);
        } else {
            certEffDate = "用于移动APP场景下的电子签名";
            mOperaCert.setContent(certEffDate);
        }

    }

    @Override
    protected void initData() {

    }


    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse result) {
        String certEffDate;
        if (result.isSuccess()) {
            mUserCertStatus = result.getBody();
            certEffDate = (result.getBody().isHasCert() && !TextUtils.isEmpty(result.getBody().getNotAfter())) ? TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(result.getBody().getNotAfter())) : "用于移动APP场景下的电子签名";
            mOperaCert.setContent(certEffDate);
            if (UiConfigUtil.isCertNewStandardCloudCert()) {
                certEffDate = (result.getBody().isHasCloudCert() && result.getBody().isNewCloudCert() && !TextUtils.isEmpty(result.getBody().getCloudNotAfter())) ? TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(result.getBody().getCloudNotAfter())) : "用于电脑端网页场景下的电子签名";
                mOperaCloudCert.setContent(certEffDate);
            }
        } else {
            toast(result.getResult_msg());
            certEffDate = "用于移动APP场景下的电子签名";
            mOperaCert.setContent(certEffDate);
            if (UiConfigUtil.isCertNewStandardCloudCert()) {
                certEffDate = "用于电脑端网页场景下的电子签名";
                mOperaCloudCert.setContent(certEffDate);
            }
        }
    }

    private void checkKeyExist() {
        try {
            MobileShieldUIKit.getInstance().getService().keyExistWithUsername(mUserCertStatus.getEntityId(), SCCACertAlgType.SM2(), new CallBack() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(String s) {
                    if ("0X00310000".equals(s) || "0X00320000".equals(s) || "0X00330000".equals(s)) {
                        showNoCertDialog("本地证书丢失,请前往补办证书");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the certificate application dialog. It cannot be cancelled, and it is shown through
     * the parent fragment manager under the tag "CertApplyDialog".
     */
    private void showNoCertDialog(String tip) {
        CertApplyDialog dialog = CertApplyDialog.newInstance(tip);
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "CertApplyDialog");
    }

    /**
     * The cloud counterpart is a plain AlertDialog that cannot be cancelled. Cancel only closes
     * it, and confirm opens CloudCertApplyH5Activity.
     */
    private void showNoCloudCertDialog(String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(tip);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            skip(CloudCertApplyH5Activity.class);
        });
    }

    @Override
    public void fetchCertListPageUrlResult(CertUrlResponse result) {
        if (result.isSuccess()) {
            MobileShieldUIKit.getInstance().start(result.getBody().getUrl());
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void fetchCloudCertListPageUrlResult(CertUrlResponse result) {
        if (result.isSuccess()) {
            MobileShieldUIKit.getInstance().start(result.getBody().getUrl());
        } else {
            toast(result.getResult_msg());
        }
    }


    /**
     * Shown when the PIN switch is used under the new standard. It tells the user to authorise
     * automatic signing under the signing-management screen, and it can only be closed with its
     * button.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_cert, null, false);
        builder.setView(v1);
        Dialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.setCancelable(false);
        dialog1.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog1.show();
        TextView contentView = v1.findViewById(R.id.dialog_tv_content);
        contentView.setText("因当前证书为医疗领域高等级电子签名认证证书，该功能需要进行授权操作，请前往「我的」-「签署管理」-「自动签名」进行授权操作。如已开启，请忽略。");
        contentView.setGravity(Gravity.START);
        v1.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog1.dismiss();
        });
    }

    /**
     * Explains why permissions are needed before the mobile certificate flow. Cancel goes straight
     * to the failure message. Confirm requests camera, storage and audio from this fragment. Once
     * all three are granted, the same has-certificate and new-certificate check as the click
     * handler decides between the list page and the apply dialog.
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
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.h5_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            showPerssionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(this).permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        showPerssionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
                    } else {
                        if (mUserCertStatus != null && mUserCertStatus.isHasCert() && mUserCertStatus.isNewCert()) {
                            mPresenter.fetchCertListPageUrl();
                        } else {
                            showNoCertDialog("您当前选择申请的证书类型为移动电子签名认书，该证书仅用于移动APP电子签名操作。如您需要进行电脑端电子签名操作，请申请电子签名认证证书");
                        }
                    }
                }
            });
        });
    }

    /**
     * Cloud counterpart of showH5Dialog. After a full grant it checks the cloud flags and opens
     * either the cloud certificate page or the cloud apply dialog.
     */
    private void showCloudH5Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.h5_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            showPerssionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(this).permission(Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE, Permission.RECORD_AUDIO).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (!all) {
                        showPerssionFailed("手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序!");
                    } else {
                        if (mUserCertStatus != null && mUserCertStatus.isHasCloudCert() && mUserCertStatus.isNewCloudCert()) {
                            mPresenter.fetchCloudCertListPageUrl();
                        } else {
                            showNoCloudCertDialog("您当前选择申请的证书类型为电子签名认书，该证书仅用于电脑端电子签名操作。如您需要在移动APP中进行电子签名操作，请申请移动电子签名认证证书。");
                        }
                    }
                }
            });
        });
    }

    /**
     * Shown when an unverified user taps the status in new-standard mode. It says verification
     * happens by applying for a certificate, and tapping outside or the button closes it.
     */
    public void showAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth_tips, null, false);
        builder.setView(v1);
        Dialog dialog1 = builder.create();
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog1.show();
        ((TextView) v1.findViewById(R.id.dialog_tv_content)).setText("请通过申请证书完成实名认证。");
        v1.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog1.dismiss();

        });
    }


    /**
     * Shared blocking message used when permissions are refused in the certificate flows. The
     * caller supplies the text, and the button only closes the dialog.
     */
    private void showPerssionFailed(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(content);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_mine;
    }
}
