/*
 * Builds a profile screen from the user stored under the "USER" preference key and sends taps to
 * the certificate, signature, protocol, version, logout and account-removal flows. Most of those
 * flows are gated by isActive, which reads the stored user's liveResult; when it is not 1, a
 * prompt offers to start face verification through the status label. The presenter does the
 * network work and reports back through the IOwnView result methods, which update the views and
 * rewrite the stored user. The camera flow and the PIN-switch flow each use a request code that
 * passes from a permission check, through an explanation dialog and the system prompt, to
 * onPermissionSucc or onPermissionFailed. mCameraType and mPath carry state between those steps.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.torromex.nurse.App;
import com.torromex.nurse.R;
import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.BaseActivity;
import com.torromex.nurse.base.MVPFragment;
import com.torromex.nurse.entity.Constant;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.QueryCertResponse;
import com.torromex.nurse.mvp.contract.IOwnContract;
import com.torromex.nurse.mvp.presenter.OwnPresenter;
import com.torromex.nurse.mvp.ui.activity.AutoSignActivity;
import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.ProtoManagerActivity;
import com.torromex.nurse.mvp.ui.activity.SignManagerActivity;
import com.torromex.nurse.mvp.ui.activity.VersionActivity;
import cn.com.torromex.util.BitmapUtil;
import com.torromex.nurse.util.DimenUtil;
import cn.com.torromex.util.LogUtils;
import com.torromex.nurse.util.PermissionUtil;
import com.torromex.nurse.util.RealPathFromUriUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.view.SccaButton;
import com.torromex.nurse.view.SccaKeyBoard;
import com.torromex.nurse.view.SccaOnClickListener;
import com.webank.facelight.process.FaceVerifyStatus;

public class OwnFragment extends MVPFragment<OwnPresenter> implements IOwnContract.IOwnView{

    /**
     * One instance is created when the class loads, and getInstance hands out that same object to
     * every caller.
     */
    private static final OwnFragment mInstance = new OwnFragment();
    /**
     * This request code tags the camera/album permission flow. It is matched in
     * showPermissionsDialog, onRequestPermissionsResult, onPermissionFailed and onPermissionSucc.
     */
    public static final int PERMISSIONCODE = 0x1192;
    /**
     * This request code tags the certificate PIN-switch permission flow, using the same four
     * methods as PERMISSIONCODE.
     */
    public static final int CERTPERMISSIONCODE = 0x1144;
    private final String IMAGE_TYPE = "image/*";
    /**
     * This request code is sent with the document picker in openAlbum and matched in
     * onActivityResult.
     */
    private final int IMAGE_CODE = 0x1782;
    private View mSignManagerRoot,mProtoRoot,mCertRoot,mSignRoot,mAppRoot,mDestroyUser;
    private TextView mTvName,mTvIdCard,mTvPhone,mTvNo,mTvTitle,mTvDept,mTvStatus,mTvCert;
    private ImageView mImgHeader;
    private SccaButton mBtnExit;
    /**
     * Holds the path of the last taken or picked image. It is set before the upload and read again
     * in doUploadAvatarResult to show and store the avatar, so it must not change while an upload
     * is pending.
     */
    private String mPath;
    /**
     * 0x01 means camera and 0x02 means album. It is set in showCameraDialog before the permission
     * check and read in onPermissionSucc, where any value other than 0x01 opens the album.
     */
    private int mCameraType;
    private Switch mSwitchPin;
    /**
     * Snapshot taken by initUser; doQueryCertResult uses its id to build the key lookup username.
     */
    private User mUser;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        // The presenter is created here, before the view is set up, because the listeners and
        // onResume call it.
        mPresenter = new OwnPresenter(this);
    }

    public static OwnFragment getInstance() {
        return mInstance;
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);
        View view = findView(R.id.layout_header_root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Offsets the header by the status bar height so its content starts below the status bar.
        params.topMargin = QMUIStatusBarHelper.getStatusbarHeight(getActivity());
        setTitle("个人中心");
        mImgHeader = findView(R.id.own_img_header);
        mTvName = findView(R.id.own_tv_name);
        mTvIdCard = findView(R.id.own_tv_id_card);
        mTvStatus = findView(R.id.own_tv_status);
        mTvPhone = findView(R.id.own_tv_phone);
        mTvNo = findView(R.id.own_tv_no);
        mTvTitle = findView(R.id.own_tv_title);
        mTvDept = findView(R.id.own_tv_dept);
        mSwitchPin = findView(R.id.own_switch_pin);
        mCertRoot = findView(R.id.own_cert_root);
        mTvCert = findView(R.id.own_tv_cert);
        mSignRoot = findView(R.id.own_sign_root);
        mDestroyUser = findView(R.id.own_account_destroy_user);
        mSignManagerRoot = findView(R.id.own_sign_manager_root);
        mProtoRoot = findView(R.id.own_proto_root);
        mAppRoot = findView(R.id.own_account_app);
        mBtnExit = findView(R.id.own_btn_exit);
        // Must run after the view lookups above, because it writes into those views.
        initUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String pin = SPUtil.get(Constant.getCertPin(),String.class);
            // The switch shows on exactly when a PIN has been saved by the certificate flow.
            mSwitchPin.setChecked(TextUtils.isEmpty(pin)?false:true);
            // The certificate label is refreshed each time the fragment resumes; any exception
            // here is only logged so resuming is not interrupted.
            queryCert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryCert() {
        String imei = EncryptUtil.getIMEI(getActivity());
        // When the library returns no IMEI, no query is sent and the certificate label keeps its
        // previous text.
        if(!TextUtils.isEmpty(imei)){
            mPresenter.queryCert(imei);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mImgHeader.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                showCameraDialog();
            }
        });
        mProtoRoot.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                skip(ProtoManagerActivity.class);
            }
        });
        mSignManagerRoot.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                // The sign-manager, signature and certificate entries all refuse to open until the
                // user is real-name verified, and show the activation prompt instead.
                if(!isActive()){
                    showActiveDialog();
                    return;
                }
                skip(SignManagerActivity.class);
            }
        });
        mSignRoot.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                if(!isActive()){
                    showActiveDialog();
                    return;
                }
                // When no certificate has been applied for, the app-level apply dialog is shown
                // instead of the auto-sign screen.
                if(App.isApplyCert){
                    skip(AutoSignActivity.class);
                }else{
                    App.applyCertDialog(getActivity());
                }
            }
        });
        mCertRoot.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                if(!isActive()){
                    showActiveDialog();
                    return;
                }
                skip(CertActivity.class);
            }
        });
        mSwitchPin.setOnCheckedChangeListener((b,c)->{
            // setChecked calls made in code also fire this listener but with the switch not
            // pressed, so the reverts below return here instead of looping.
            if(!b.isPressed()){
                return;
            }
            if(!isActive()){
                showActiveDialog();
                // Puts the switch back, because the change is not allowed.
                mSwitchPin.setChecked(!c);
                return;
            }
            if(c){
                // Enabling is refused while MainActivity reports it has not finished its batch
                // signing; the switch is flipped back.
                BaseActivity activity = ActivityController.newInstance().getActivity(MainActivity.class.getName());
                if(activity instanceof MainActivity){
                    if(!((MainActivity) activity).isFinish()){
                        toast("批量签署中,请稍后重试...");
                        mSwitchPin.setChecked(!c);
                        return;
                    }
                }
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
                // When storage or phone-state permission is missing, an explanation dialog comes
                // first; otherwise the flow goes straight to PIN entry.
                if(PermissionUtil.lacksPermissions(getActivity(),permissions)){
                    showPermissionsDialog(CERTPERMISSIONCODE);
                }else{
                    onPermissionSucc(CERTPERMISSIONCODE);
                }
            }else{
                // Turning the switch off deletes the saved PIN, which onResume then reads as off.
                SPUtil.remove(Constant.getCertPin());
            }
        });
        mTvStatus.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                User user = SPUtil.get("USER", User.class);
                // A liveResult of 1 means the user is already verified, so nothing happens.
                // Otherwise face parameters are fetched, and the flow continues in
                // getFaceParamResult.
                if(user.getLiveResult() == 1)
                    return;
                mPresenter.getFaceParam(user.getUname(),user.getCardNo());
            }
        });
        mBtnExit.setOnClickListener((v)->{
            // The logout request is sent but its result is not awaited (doLogoutResult is empty).
            // The stored user is cleared and the login screen is opened at once.
            mPresenter.doLogout();
            SPUtil.remove("USER");
            skip(LoginActivity.class);
            getActivity().finish();
        });
        mDestroyUser.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                showDestroyDialog();
            }
        });
        mAppRoot.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                skip(VersionActivity.class);
            }
        });
    }

    private void showPermissionsDialog(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip,null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        String content = "";
        // The text is chosen by request code; any other code leaves the content empty.
        switch (code){
            case CERTPERMISSIONCODE:
                content = getString(R.string.main_note);
                break;
            case PERMISSIONCODE:
                content = getString(R.string.home_note);
          break;
      }
        mTvContent.setText(content);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener((v)->{
            dialog.dismiss();
            // Cancelling the explanation counts as a denial and shows the no-permission dialog.
            onPermissionFailed(code);
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v)->{
            dialog.dismiss();
            switch (code){
                case CERTPERMISSIONCODE:
                    // Calls this class's no-argument requestPermissions, which asks for storage
                    // and phone state under CERTPERMISSIONCODE.
                    requestPermissions();
                    break;
                case PERMISSIONCODE:
                    requestCamera();
                    break;
            }
        });
    }

    /**注销账号提示框*/
    private void showDestroyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_logout,null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener((v)->{
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v)->{
            dialog.dismiss();
            // Account removal runs only after this confirmation; the outcome is handled in
            // doDestroyUserResult.
            mPresenter.destroyUser();
        });
    }
    /**加载用户基础信息*/
    private void initUser(){
         mUser = SPUtil.get("USER",User.class);
         // With no stored user, every field keeps its layout default.
         if(mUser == null)
             return;
         if(!TextUtils.isEmpty(mUser.getAvatar())){
            // The avatar is stored as Base64 and decoded here. Memory and disk caching are skipped
            // so a newly uploaded avatar is never hidden by a cached copy.
            Glide.with(getActivity()).load(BitmapUtil.base642Bitmap(mUser.getAvatar())).apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
        }
         mTvName.setText(mUser.getUname());
         if(TextUtils.isEmpty(mUser.getCardNo())){
             mTvIdCard.setText("");
         }else {
             // An empty card number clears the field; otherwise the number is shown as returned by
             // idNumberD.
             mTvIdCard.setText(ScriptUtil.idNumberD(mUser.getCardNo()));
         }
         // liveResult 1 selects the verified text and background; any other value selects the
         // prompt to verify.
         boolean isActive = mUser.getLiveResult() == 1?true:false;
         mTvStatus.setText(isActive?"已实名":"去实名");
         mTvStatus.setBackgroundResource(isActive?R.drawable.shape_own_active_status:R.drawable.shape_own_unactive_status);
         mTvPhone.setText(mUser.getCellphone());
         mTvNo.setText(mUser.getNo());
         mTvTitle.setText(mUser.getTitle());
         mTvDept.setText(mUser.getDept());
    }
    /**圆形头像的图片加载参数*/
    private RequestOptions getCircleOptions(){
        CenterCrop centerCrop = new CenterCrop();
        CircleCrop circleCorp = new CircleCrop();
        // Center-crop is applied first and the circle crop second, so the round avatar is cut from
        // a filled square.
        return new RequestOptions().transforms(centerCrop,circleCorp);
    }

    private void showCameraDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_header,null,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        view.findViewById(R.id.takephoto).setOnClickListener((v)->{
            dialog.dismiss();
            // Taking a photo and choosing from the album both check camera and storage permission
            // before going on.
            mCameraType = 0x01;
            String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(PermissionUtil.lacksPermissions(getActivity(),permissions)){
                showPermissionsDialog(PERMISSIONCODE);
            }else{
                onPermissionSucc(PERMISSIONCODE);
            }
        });
        view.findViewById(R.id.album).setOnClickListener((v)->{
            dialog.dismiss();
            mCameraType = 0x02;
            String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(PermissionUtil.lacksPermissions(getActivity(),permissions)){
                showPermissionsDialog(PERMISSIONCODE);
            }else{
                onPermissionSucc(PERMISSIONCODE);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener((v)->{
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The bottom-anchored sheet spans the screen width minus 32dp as converted by DimenUtil.
        // For example, if dip2px gives 96 on a 1080-pixel-wide screen, the dialog is 984 pixels
        // wide.
        attributes.width = (int) (DimenUtil.getWidth(getActivity()) - DimenUtil.dip2px(getActivity(), 32f));
        window.setAttributes(attributes);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_own;
    }

    public void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        // Below API 23 no request is made here, so neither onPermissionSucc nor onPermissionFailed
        // runs from this path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(permissions,CERTPERMISSIONCODE);
        }
    }

    public void requestCamera() {
        String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(permissions,PERMISSIONCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSIONCODE || requestCode == CERTPERMISSIONCODE){
            boolean result = true;
            // The first denied entry reports failure once and stops the loop. When every entry is
            // granted, or the arrays are empty, success is reported.
            for(int i = 0;i < permissions.length;i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    onPermissionFailed(requestCode);
                    result = false;
                    break;
                }
            }
            if(result)
                onPermissionSucc(requestCode);
        }
    }

    private void onPermissionFailed(int code) {
        // Explains that the feature cannot work until the permission is granted manually in
        // settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_permission,null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        String content = "";
        switch (code){
            case CERTPERMISSIONCODE:
                content = "手机盾初始化失败,应用功能将不能正常使用，请手动授权后重启应用程序！";
                break;
            case PERMISSIONCODE:
                content = "初始化相机失败,应用功能将不能正常使用，请手动授权后重启应用程序！";
                break;
        }
        mTvContent.setText(content);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v)->{
            dialog.dismiss();
            switch (code){
                case CERTPERMISSIONCODE:
                    // In the certificate flow, the switch is reset because no PIN was saved.
                    mSwitchPin.setChecked(false);
                    break;
                case PERMISSIONCODE:
                    break;
            }
        });
    }

    private void onPermissionSucc(int requestCode) {
        switch (requestCode){
            case PERMISSIONCODE:
                if (mCameraType == 0x01){
                    CameraActivity.start(getActivity());
                    // The result callback is registered right after the camera starts. A
                    // successful shot is uploaded with the stored user's No; a failure only shows
                    // a toast.
                    CameraActivity.setResultBack((result)->{
                        if(result.isResult()){
                            mPath = result.getPath();
                            User user = SPUtil.get("USER",User.class);
                            mPresenter.doUploadAvatar(mPath,user.getNo());
                        }else{
                            toast("拍照失败");
                        }
                    });
                }else {
                    openAlbum();
                }
                break;
            case CERTPERMISSIONCODE:
                // Batch signing is checked again because this point is also reached after the
                // system permission prompt, not only from the switch.
                BaseActivity activity = ActivityController.newInstance().getActivity(MainActivity.class.getName());
                if(activity instanceof MainActivity){
                    if(!((MainActivity) activity).isFinish()){
                        toast("批量签署中,请稍后重试...");
                        return;
                    }
                }
                SccaKeyBoard.create(getActivity())
                        .setOutSideClick(true)
                        .setHidden(true)
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pin) {
                                // The stored user's id is turned into the shield username by
                                // encryUserName, and the entered PIN is checked against that
                                // user's SM2 key.
                                User user = SPUtil.get("USER", User.class);
                                String username = EncryptUtil.encryUserName(getActivity(), user.getId());
                                DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), pin, new CallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // The callback data "false" means a wrong PIN and turns
                                        // the switch off. Any other value saves the PIN under
                                        // getCertPin.
                                        if("false".equals(data)){
                                            toast("密码错误");
                                            mSwitchPin.setChecked(false);
                                        }else{
                                            SPUtil.put(Constant.getCertPin(),pin);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        LogUtils.info(errorMsg);
                                        // One specific error string opens the apply-certificate
                                        // dialog, and other errors are toasted. Every error path
                                        // ends with the switch off.
                                        if("0x00000070".equals(errorMsg)){
                                            App.applyCertDialog(getActivity());
                                        }else{
                                            toast(errorMsg);
                                        }
                                        mSwitchPin.setChecked(false);
                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                // Closing the keyboard without a PIN counts as a user cancel and
                                // turns the switch off.
                                toast("用户取消");
                                mSwitchPin.setChecked(false);
                            }
                        })
                        .build()
                        .show();
                break;
        }
    }

    private void openAlbum() {
        // Opens the system document picker limited to openable images. It is started from the host
        // activity with IMAGE_CODE.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(IMAGE_TYPE);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        getActivity().startActivityForResult(intent, IMAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_CODE) {
            if(resultCode == Activity.RESULT_OK){
                try {
                    User user = SPUtil.get("USER",User.class);
                    // A missing URI or failed path lookup is caught, and a read-failure toast is
                    // shown instead of uploading.
                    mPath = RealPathFromUriUtils.getRealPathFromUri(getActivity(),data.getData());
                    mPresenter.doUploadAvatar(mPath,user.getNo());
                }catch (Exception e){
                    toast("获取图片失败");
                }
            }else{
                toast("用户取消");
            }
        }
    }

    @Override
    public void doUploadAvatarResult(BaseResponse response) {
        if(response.isSuccess()){
            // Shows the local file just uploaded, then stores it again as Base64 so initUser can
            // show it after a restart.
            Glide.with(getActivity()).load(mPath).apply(getCircleOptions()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mImgHeader);
            User user = SPUtil.get("USER",User.class);
            user.setAvatar(BitmapUtil.bitmap2Base64(BitmapUtil.getBitmap(mPath)));
            SPUtil.put("USER",user);
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getFaceParamResult(FaceParamResponse response) {
        if(response.isSuccess()){
            FaceParamResponse.FaceParam faceParams = response.getBody();
            User user = SPUtil.get("USER",User.class);
            // Passes the server-issued face parameters, together with a fixed version string and
            // GRADE mode, to the presenter; the outcome arrives in getFaceResult.
            mPresenter.openCloudFaceService(user.getNo(),faceParams.getFaceId(),faceParams.getOrderNo(),faceParams.getAppId(),"1.0.0",faceParams.getNonce(),faceParams.getUserId(),faceParams.getSign(), FaceVerifyStatus.Mode.GRADE,faceParams.getLicense());
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getFaceResult(boolean result, String resultMsg) {
        if(result){
            User user = SPUtil.get("USER",User.class);
            // Only the locally stored user is marked verified; initUser then redraws the status
            // label and its background.
            user.setLiveResult(1);
            SPUtil.put("USER",user);
            //修改界面
            initUser();
        }else{
            toast(resultMsg);
        }
    }

    @Override
    public void doLogoutResult(BooleanResponse response) {

    }

    public boolean isActive() {
        User user = SPUtil.get("USER",User.class);
        // True only when a stored user exists and its liveResult is exactly 1.
        if(user == null || user.getLiveResult() != 1){
            return false;
        }
        return true;
    }
    /**显示激活提示框*/
    private void showActiveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip,null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        String content = "您未进行实名认证，请先实名认证！";
        mTvContent.setText(content);
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener((v)->{
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v)->{
            dialog.dismiss();
            // Confirming simulates a tap on the status label, which starts the face-verification
            // path.
            mTvStatus.performClick();
        });
    }

    @Override
    public void doQueryCertResult(QueryCertResponse response) {
        if(response.isSuccess()){
            // An empty list means no certificate and sets the label to not applied. A non-empty
            // list is acted on only while MainActivity.isFinish is set; otherwise the label is
            // left as it was.
            if(!response.getBody().isEmpty()){
                if(MainActivity.isFinish){
                    // The label shows the expiry only if a key for this user exists in the shield
                    // service; if the key lookup errors, the label reads not applied.
                    DunService.getInstance().keyExistWithUsername(EncryptUtil.encryUserName(getActivity(), mUser.getId()), SCCACertAlgType.SM2(), new CallBack() {
                        @Override
                        public void onSuccess(String data) {
                            refreshCert(response);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            mTvCert.setText("未申请");
                        }
                    });
                }
            }else{
                mTvCert.setText("未申请");
            }
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doDestroyUserResult(BooleanResponse response) {
        toast(response.getResult_msg());
        // The server message is toasted either way. Only on success is the stored user cleared and
        // the login screen opened.
        if(response.isSuccess()){
            SPUtil.remove("USER");
            skip(LoginActivity.class);
            getActivity().finish();
        }
    }

    public void refreshUser(){
        // Public entry point for other screens to redraw the profile; exceptions are only logged.
        try {
            initUser();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void refreshCert(QueryCertResponse response) {
        try{
            // Uses the first certificate's not-after value as a long and formats it for display. A
            // parse failure or empty body is logged and leaves the label unchanged.
            QueryCertResponse.Cert cert = response.getBody().get(0);
            mTvCert.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss",Long.parseLong(cert.getCertNotafter())));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
