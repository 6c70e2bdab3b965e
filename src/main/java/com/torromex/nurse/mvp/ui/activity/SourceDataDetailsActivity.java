/*
 * Displays one source-data record and lets the user sign it or cancel a signed record. The
 * record's header fields come from Intent extras, while its key/value body and sign-button styling
 * come from the presenter's detail response. Signing takes four steps in order: the
 * storage-permission check, fetching the content to sign from the presenter, signing it as PKCS#7
 * with the certificate PIN, and submitting the result. Cancelling first verifies the PIN, then
 * calls the presenter. After either one succeeds, the local status is updated, the header and
 * detail are reloaded, and a broadcast is sent.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.view.SccaText;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SourceDataDetailsAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.KeyValue;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.ISourceDataDetailsContract;
import com.torromex.nurse.mvp.presenter.SourceDataDetailsPresenter;
import com.torromex.nurse.mvp.ui.fragment.SourceDataFragment;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter is created in beforeSetView, and initData runs getDetail with the id taken from
 * the extras, so both of those steps must come before any click handler or result callback uses
 * mPresenter.
 */
public class SourceDataDetailsActivity extends MVPActivity<SourceDataDetailsPresenter> implements ISourceDataDetailsContract.ISourceDataDetailsView{
    private ListView mListView;
    private ImageView mImgSign,mImgCancel;
    private SourceDataDetailsAdapter mAdapter;

    private View mSignRoot,mTvCancel,mTvSign;
    private TextView mTvName,mTvType,mTvSex,mTvAge,mTvTime;
    /**
     * Holds the record state as a string. "0" is unsigned, and signSourceDataResult later sets it
     * to "1" and cancelSourceDataResult sets it to "2". initHeader chooses which views are visible
     * from this value.
     */
    private String mStatus;
    /**
     * This is the record id. It is passed to every presenter call: getDetail, getOriginalSign,
     * signSourceData and cancelSourceData.
     */
    private String mDataBaseId;


    private String mPatientName;
    private String mDocTypeName ;
    private String mPatientSex ;
    private String mPatientAge ;
    private String mCreateTime ;


    /**
     * Packs all seven values as string extras under fixed keys, and beforeSetView reads them back
     * under the same keys. createTime must be a decimal long, because initHeader parses it with
     * Long.parseLong.
     */
    public static void start(Context context,  String dataBaseId,  String status, String patientName,
    String docTypeName, String patientSex, String patientAge, String createTime) {
        Intent intent=new Intent(context,SourceDataDetailsActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("status",status);
        bundle.putString("dataBaseId",dataBaseId);
        bundle.putString("patientName",patientName);
        bundle.putString("docTypeName",docTypeName);
        bundle.putString("patientSex",patientSex);
        bundle.putString("patientAge",patientAge);
        bundle.putString("createTime",createTime);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter=new SourceDataDetailsPresenter(this);
        // If the Intent has no extras bundle, getExtras() returns null and the first getString
        // throws. The catch then finishes the activity rather than letting the screen start with
        // no id. A missing single key only yields null.
        try {
            mStatus = getIntent().getExtras().getString("status");
            mDataBaseId = getIntent().getExtras().getString("dataBaseId");

            mPatientName = getIntent().getExtras().getString("patientName");
            mDocTypeName = getIntent().getExtras().getString("docTypeName");
            mPatientSex = getIntent().getExtras().getString("patientSex");
            mPatientAge = getIntent().getExtras().getString("patientAge");
            mCreateTime = getIntent().getExtras().getString("createTime");
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);//动态设置状态栏字体颜色图标黑色
        setTitle("详细信息");
        mTvName=findView(R.id.source_data_details_header_tv_name);
        mTvType=findView(R.id.source_data_details_header_tv_type);
        mTvSex=findView(R.id.source_data_details_header_tv_sex);
        mTvAge=findView(R.id.source_data_details_header_tv_age);
        mTvTime=findView(R.id.source_data_details_header_tv_time);
        mTvCancel=findView(R.id.source_data_details_tv_cancel);
        mTvSign=findView(R.id.source_data_details_tv_sign);
        mImgCancel=findView(R.id.source_data_details_img_cancel);
        mListView=findView(R.id.source_data_details_lv);

        // The adapter starts empty. getDetailResult fills it after the asynchronous detail request
        // returns.
        mListView.setAdapter(mAdapter=new SourceDataDetailsAdapter(mContext));
        mImgSign=findView(R.id.source_data_details_img_sign);
        mSignRoot=findView(R.id.source_data_details_ll_sign);

        // This runs during initView, so the header shows the values from the Intent before any
        // network data arrives.
        initHeader();
    }

    /**
     * Called again after signing or cancelling so the buttons match the new mStatus. mStatus must
     * not be null, since a switch on a null String throws. A status other than "0", "1" or "2"
     * leaves every visibility as it was.
     */
    private void initHeader(){
        mTvName.setText(mPatientName);
        mTvType.setText(mDocTypeName);
        // Only the exact string "1" shows the first label. Any other value, including null, shows
        // the second label.
        mTvSex.setText("1".equals(mPatientSex)?"男":"女");
        mTvAge.setText(mPatientAge);
        mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss",Long.parseLong(mCreateTime)));
        // For example, after a successful sign mStatus becomes "1": the sign button hides, the
        // cancel button and the signature area show, and the cancel image stays hidden. For "2",
        // the signature area and the cancel image both show.
        switch (mStatus) {
            case "0":
                mTvSign.setVisibility(View.VISIBLE);
                mTvCancel.setVisibility(View.GONE);
                mSignRoot.setVisibility(View.GONE);
                mImgCancel.setVisibility(View.GONE);
                break;
            case "1":
                mTvSign.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.VISIBLE);
                mSignRoot.setVisibility(View.VISIBLE);
                mImgCancel.setVisibility(View.GONE);
                break;
            case "2":
                mTvSign.setVisibility(View.GONE);
                mTvCancel.setVisibility(View.GONE);
                mSignRoot.setVisibility(View.VISIBLE);
                mImgCancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void initData() {
        // Also called again after a sign or cancel succeeds, so the list and the sign-button style
        // are refreshed from the server.
        mPresenter.getDetail(mDataBaseId);
    }

    @Override
    protected void setListener() {
        addBackListener(false);

        //作废
        mTvCancel.setOnClickListener(view -> {
            // The PIN typed here is only checked against the certificate. Nothing is signed, and
            // cancelSourceData is sent only if the check returns the string "true".
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setHidden(true)
                    .setTitle("确定要作废签署文件吗？")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String s) {
                            // Reads the logged-in user stored under "USER". If nothing is stored
                            // there, user.getId() will throw.
                            User user= SPUtil.get("USER",User.class);
                            final String userName= EncryptUtil.encryUserName(mContext, user.getId());
                            // The user id is passed through EncryptUtil.encryUserName first, and
                            // the SDK call uses that value rather than the raw id. The signing
                            // path below does the same.
                            DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), s, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    // A successful callback can still mean a rejected PIN. Any
                                    // string other than "true" is shown as a wrong-password toast.
                                    if ("true".equals(s)) {
                                        mPresenter.cancelSourceData(mDataBaseId);
                                    } else {
                                        toast("证书密码错误");
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    dissLoading();
                                    // Only this exact error code is reported as a wrong password.
                                    // Any other error string is appended to a generic
                                    // certificate-error message.
                                    if ("0x00000050".equals(s)) {
                                        toast("证书密码错误");
                                    } else {
                                        toast("证书异常:" + s);
                                    }
                                }
                            });
                        }

                        // Called when the user dismisses the keyboard without entering a PIN, so
                        // no request is made.
                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .build()
                    .show();
        });



        //签署 需要判断SD卡权限
        mTvSign.setOnClickListener(v -> {
            // Checks the MANAGE_EXTERNAL_STORAGE permission before fetching the content to sign.
            // If it is missing, the explanation dialog runs first and can still reach
            // onPermissionSucc once the permission is granted.
            if (!XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                //没有权限
                showPermissionsDialog();
            }else{
                //已经有权限
                onPermissionSucc();
            }
        });
    }

    /**
     * Builds the list in one of two ways depending on dataType. Type 1 uses extList as-is and
     * skips it when it is null or empty. Type 2 builds two rows from the ext map. Any other type
     * leaves the list unchanged, but the button style and signature image are still applied.
     */
    @Override
    public void getDetailResult(DetailResponse response) {
        if(response.isSuccess()){
            DetailResponse.Detail body=response.getBody();
            if(body.getDataType()==1){
                List<KeyValue> data=body.getExtList();
                if(null!=data&&!data.isEmpty()){
                    mAdapter.setData(data);
                }
            }
            else if(body.getDataType()==2){
                // The ext map is looked up by two fixed keys, in this order. A missing key gives a
                // row with a null value, but a null map would throw.
                LinkedTreeMap<String, String> data=body.getExt();
                List<KeyValue> list=new ArrayList<>();
                String name="文件名称";
                String value=data.get(name);
                KeyValue kv=new KeyValue();
                kv.setKey(name);
                kv.setValue(value);
                list.add(kv);

                name="数据摘要";
                value=data.get(name);
                kv=new KeyValue();
                kv.setKey(name);
                kv.setValue(value);
                list.add(kv);
                mAdapter.setData(list);
            }

            //按返回数据设置签署按钮样式
            if("0".equals(body.getStatus())){
                // The button's text, background drawable id and text colour all come from the
                // server body, and only when the server status is "0". Clickability follows
                // isMeSign, so an unsigned record can still show the button but not respond to
                // taps.
                String signTitleName=body.getSignTitleName();
                int signBackDrawableId=body.getSignBackDrawableId();
                int signTextColor=body.getSignTextColor();
                ((SccaText)mTvSign).setText(signTitleName);
                mTvSign.setBackground(mContext.getDrawable(signBackDrawableId));
                ((SccaText)mTvSign).setTextColor(signTextColor);
                mTvSign.setClickable(body.isMeSign());
            }
            //如果有签名图片就显示出来
            String singImgData=body.getSignImgData();
            // The signature arrives as Base64 and is decoded to a bitmap. A null value leaves any
            // image already shown unchanged.
            if(null!=singImgData){
                mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(singImgData));
            }
        }
        else{
            toast(response.getResult_msg());
        }

    }

    /**
     * Called with the content to sign fetched by getOriginalSign. Its body is the input to the
     * PKCS#7 signature, and the signature returned by the SDK is what gets submitted.
     */
    @Override
    public void getOriginalSignResult(StringResponse result) {
        if(result.isSuccess()){
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String s) {
                            User user= SPUtil.get("USER",User.class);
                            final String userName= EncryptUtil.encryUserName(mContext, user.getId());
                            // Signs result.getBody() with the SM2 certificate and the typed PIN.
                            // The signature string passed to onSuccess is then sent with the
                            // record id to signSourceData.
                            DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(),
                                    result.getBody(), s, new CallBack() {
                                        @Override
                                        public void onSuccess(String s) {
                                            //提交签名数据
                                            mPresenter.signSourceData(mDataBaseId,s);
                                        }

                                        @Override
                                        public void onError(String s) {
                                            if ("0x00000050".equals(s)) {
                                                toast("密码错误");
                                            } else {
                                                toast("未知异常:" + s);
                                                LogUtils.info("错误:"+s);

                                            }
                                            // Runs after either error message, so any loading
                                            // indicator is dismissed whether the PIN was wrong or
                                            // the error was unknown.
                                            dissLoading();
                                        }
                                    });
                        }

                        @Override
                        public void finish() {
                            // Passes the stored certificate, fingerprint and face PIN values from
                            // SPUtil to the keyboard before it is shown.
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(),String.class))
                    .setFinger(true,SPUtil.get(Config.getFingerPin(),String.class))//设置指纹
                    .setFace(true,SPUtil.get(Config.getFacePin(),String.class))//设置人脸
                    .build()
                    .show();
        }
        else{
            toast(result.getResult_msg());
        }
    }

    @Override
    public void signSourceDataResult(BaseResponse result) {
        if(result.isSuccess()){
            // Sets the status locally first so the header switches at once. initData then
            // refetches from the server.
            mStatus="1";
            initHeader();
            //重新获取状态，隐藏签署按钮
            initData();

            // Calls the no-argument overload below, not Context.sendBroadcast directly.
            sendBroadcast();
        }
        else{
            toast(result.getResult_msg());
        }
    }

    @Override
    public void cancelSourceDataResult(BaseResponse result) {
        if(result.isSuccess()){
            // Same sequence as signing: update locally, redraw, refetch, then notify.
            mStatus="2";
            initHeader();
            initData();

            //通知上一个页面重新加载数据
            sendBroadcast();
        }
        else{
            toast(result.getResult_msg());
        }
    }

    /**
     * Sends an Intent that carries only the action SourceDataFragment.BROADCASTTAG and no extras,
     * so receivers registered for that action cannot tell a sign from a cancel.
     */
    public void sendBroadcast(){
        Intent intent=new Intent();
        intent.setAction(SourceDataFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }

    /***************获取SD卡权限*************************/
    private void onPermissionFailed(){
        // Shown for each refusal path: the explanation dialog's cancel button, a partial grant, or
        // a denial. Its confirm button only closes it, so signing does not go ahead.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
        dialog.setCancelable(false); // 不可取消
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Signing continues only through here. The presenter fetches the content and answers through
     * getOriginalSignResult.
     */
    private void onPermissionSucc(){
       //获取原文
        mPresenter.getOriginalSign(mDataBaseId);
    }


    /**
     * Explains why the permission is needed before asking for it. Cancel goes straight to the
     * failure dialog, and confirm starts the XXPermissions request.
     */
    private void showPermissionsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
        dialog.setCancelable(false); // 不可取消
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tv_content = (TextView) mView.findViewById(R.id.dialog_tv_content);
        tv_content.setText(getString(R.string.main_note));
        mView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(view -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
            dialog.dismiss();
            XXPermissions.with(getActivity())
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when every requested permission was granted. Here
                            // there is only one permission, but a partial result is still treated
                            // as a failure.
                            if (all) {
                                //申请成功
                                onPermissionSucc();
                            } else {
                                onPermissionFailed();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            onPermissionFailed();
                        }
                    });
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_source_data_details;
    }
}
