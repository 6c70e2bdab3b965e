/*
 * Shows one source-data record passed in the launching Intent and lets the user sign or void it
 * with a PIN-protected SM2 certificate. initHeader sets the header text and the visibility of the
 * sign and cancel controls from the record's status string. The presenter's getDetail result then
 * fills the list, styles the sign button and shows the signature image. Signing runs in this
 * order: permission check, certificate and batch-sign checks, fetching the content to sign, PIN
 * entry, PKCS#7 signing through DunService, then submission. Voiding checks the PIN, then asks the
 * presenter to cancel. After either succeeds, the local status is changed, the header is redrawn
 * and the details are reloaded.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.torromex.nurse.App;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.DetailsAdapter;
import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.BaseActivity;
import com.torromex.nurse.base.MVPActivity;
import com.torromex.nurse.entity.Constant;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.KeyValue;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IDetailsContract;
import com.torromex.nurse.mvp.presenter.DetailsPresenter;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.LogUtils;
import com.torromex.nurse.util.PermissionUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.view.SccaButton;
import com.torromex.nurse.view.SccaKeyBoard;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends MVPActivity<DetailsPresenter> implements IDetailsContract.IDetailsView {
    /**
     * Bundle key under which start stores the record and beforeSetView reads it back.
     */
    private static final String TAG = "SourceData";

    private TextView mTvName;
    private TextView mTvType;
    private TextView mTvSex;
    private TextView mTvAge;
    private TextView mTvTime;
    private ListView mListView;

    private ImageView mImgCancel;
    private View mTvCancel;

    private View mTvSign;
    private View mSignRoot;
    private ImageView mImgSign;

    private DetailsAdapter mDetailsAdapter;

    /**
     * The record being shown. Its status is overwritten locally after a sign or cancel succeeds,
     * so initHeader can redraw without a new launch.
     */
    SourceDataResponse.SourceData mSourceData;


    public static void start(Context context, SourceDataResponse.SourceData mSourceData) {
        Intent intent = new Intent(context, DetailsActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(TAG, mSourceData);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        this.mPresenter = new DetailsPresenter(this);

        try {
            // Missing extras, or a value of another type, make the activity finish instead of
            // showing a record.
            mSourceData = (SourceDataResponse.SourceData) getIntent().getExtras().getSerializable(TAG);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_patient_details;
    }

    @Override
    protected void initView() {
        setStatusBarColor(Color.WHITE);
        setTitleBgColor(Color.WHITE);
        setTitleColor(Color.BLACK);

        setTitle("详细信息");


        mTvName = (TextView) findView(R.id.details_header_tv_name);
        mTvType = (TextView) findView(R.id.details_header_tv_type);
        mTvSex = (TextView) findView(R.id.details_header_tv_sex);
        mTvAge = (TextView) findView(R.id.details_header_tv_age);
        mTvTime = (TextView) findView(R.id.details_header_tv_time);

        mTvCancel = findView(R.id.details_tv_cancel);
        mTvSign = findView(R.id.details_tv_sign);

        mImgCancel = (ImageView) findView(R.id.details_img_cancel);

        mListView = (ListView) findView(R.id.details_lv);
        // The adapter starts empty and is filled by getDetailResult.
        mListView.setAdapter(mDetailsAdapter = new DetailsAdapter(mContext));

        mImgSign = (ImageView) findView(R.id.details_img_sign);
        mSignRoot = findView(R.id.details_ll_sign);
        // The header is drawn from the Intent data at once, before the detail request returns.
        initHeader();
    }

    private void initHeader() {
        mTvName.setText(mSourceData.getPatientName());
        mTvType.setText(mSourceData.getDocTypeName());
        // Only "1" shows 男; every other value, including null, shows 女.
        mTvSex.setText("1".equals(mSourceData.getPatientSex()) ? "男" : "女");
        mTvAge.setText(mSourceData.getPatientAge());
        // The create time must parse as a long; a null or non-numeric value throws
        // NumberFormatException.
        mTvTime.setText(TimeUtil.getTime("yyyy/MM/dd HH:mm:ss", Long.parseLong(mSourceData.getCreateTime())));

        // Each known status sets all four controls. For example, "1" shows the cancel button and
        // signature area and hides the sign button. An unknown status leaves the visibility as it
        // was, and a null status throws in the string switch.
        switch (mSourceData.getStatus()) {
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
        // Loads the detail rows by record id. The sign and cancel results call this again to
        // refresh.
        mPresenter.getDetail(mSourceData.getId());
    }

    @Override
    protected void setListener() {
        addBackListener(false);

        // Voiding asks for the PIN, with fingerprint allowed using the stored FINGERPIN value. The
        // PIN is checked against the SM2 certificate for the encrypted user id, and only a reply
        // of exactly "true" goes on to cancelSourceData.
        mTvCancel.setOnClickListener(view -> SccaKeyBoard.create(mContext)
                .setOutSideClick(true)
                .setFinger(true, SPUtil.get("FINGERPIN", String.class))
                .setHidden(true)
                .setTitle("确定要作废签署文件吗？")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pin) {
                        User u = SPUtil.get("USER", User.class);
                        String username = EncryptUtil.encryUserName(mContext, u.getId());
                        DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), pin, new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                if ("true".equals(s)) {
                                    mPresenter.cancelSourceData(mSourceData.getId());
                                } else {
                                    toast("证书密码错误");
                                }
                            }

                            @Override
                            public void onError(String s) {
                                dissLoading();
                                // This error code is shown as a wrong certificate password; any
                                // other code is shown with its raw text.
                                if ("0x00000050".equals(s)) {
                                    toast("证书密码错误");
                                } else {
                                    toast("证书异常:" + s);
                                }
                            }
                        });

                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                }).build().show());

        mTvSign.setOnClickListener(view -> {
            // The sign button needs storage and phone-state permissions before the signing chain
            // in onPermissionSucc can start.
            if (PermissionUtil.lacksPermissions(mContext, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
            })) {
                showPermissionsDialog();
            } else {
                onPermissionSucc();
            }
        });
    }


    @Override
    public void getDetailResult(DetailResponse response) {
        if (response.isSuccess()) {
            DetailResponse.Detail body = response.getBody();
            // Type 1 gives ready rows, and a null or empty list keeps whatever rows the adapter
            // already had. Type 2 gives a map, from which only the file-name and data-digest keys
            // are shown, in that order; a missing key gives a null value. Any other type leaves
            // the list unchanged.
            if (body.getDataType() == 1) {
                List<KeyValue> lists = body.getExtList();
                if (lists != null && !lists.isEmpty()) {
                    mDetailsAdapter.setData(lists);
                }
            } else if (body.getDataType() == 2) {
                LinkedTreeMap<String, String> data = body.getExt();
                List<KeyValue> lists = new ArrayList<>();
                String key_1 = "文件名称";
                String value_1 = data.get(key_1);
                KeyValue keyValue_1 = new KeyValue();
                keyValue_1.setKey(key_1);
                keyValue_1.setValue(value_1);
                lists.add(keyValue_1);

                String key_2 = "数据摘要";
                String value_2 = data.get(key_2);
                KeyValue keyValue_2 = new KeyValue();
                keyValue_2.setKey(key_2);
                keyValue_2.setValue(value_2);
                lists.add(keyValue_2);
                mDetailsAdapter.setData(lists);
            }

            // Only for status "0" does the server style the sign button: its text, background
            // drawable id, text colour, and whether this user may tap it.
            if ("0".equals(body.getStatus())) {
                String signTitleName = body.getSignTitleName();
                int signBackDrawableId = body.getSignBackDrawableId();
                int signTextColor = body.getSignTextColor();

                ((SccaButton) mTvSign).setText(signTitleName);
                mTvSign.setBackgroundDrawable(mContext.getDrawable(signBackDrawableId));
                ((SccaButton) mTvSign).setTextColor(signTextColor);
                ((SccaButton) mTvSign).setClickable(body.isMeSign());
            }

            String signImgData = body.getSignImgData();
            // Without Base64 signature data, the image view keeps whatever it showed before.
            if (signImgData != null) {
                mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(signImgData));
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getOriginalSignResult(StringResponse response) {
        if (response.isSuccess()) {
            // The response body is the content to sign, and the keyboard is prefilled with the PIN
            // saved under Constant.getCertPin(). The PKCS#7 signature string produced by
            // DunService is submitted with the record id.
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setFinger(true, SPUtil.get("FINGERPIN", String.class))
                    .setHidden(true).addListener(new SccaKeyBoard.OnResultListener() {
                @Override
                public void result(String pin) {
                    User u = SPUtil.get("USER", User.class);
                    String username = EncryptUtil.encryUserName(mContext, u.getId());
                    DunService.getInstance().signPkcs7WithUserName(mContext, username, SCCACertAlgType.SM2(),
                            response.getBody(), pin, false, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    mPresenter.signSourceData(mSourceData.getId(), s);
                                }

                                @Override
                                public void onError(String error) {
                                    // This error code is shown as a wrong password; other errors
                                    // are toasted and logged. The loading indicator is dismissed
                                    // in both cases.
                                    if ("0x00000050".equals(error)) {
                                        toast("密码错误");
                                    } else {
                                        toast("未知异常:" + error);
                                        LogUtils.info("错误:" + error);
                                    }
                                    dissLoading();

                                }
                            });
                }

                @Override
                public void finish() {
                    toast("用户取消");
                }
            }).setDefault(SPUtil.get(Constant.getCertPin(), String.class)).build().show();

        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void signSourceDataResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Setting status "1" makes initHeader switch to the signed layout, and initData
            // fetches the new signature image.
            mSourceData.setStatus("1");
            initHeader();
            initData();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void cancelSourceDataResult(BaseResponse response) {
        if (response.isSuccess()) {
            // Status "2" shows the signature area with the cancel image and hides both buttons.
            mSourceData.setStatus("2");
            initHeader();
            initData();
        } else {
            toast(response.getResult_msg());
        }
    }


    public void requestPermissions() {
        String[] params = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
        };
        // Only on API 23 and above does this start a system request; its answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(params, 0x114);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handled whatever the request code. The first denial shows the failure dialog
        // and stops the loop; only all-granted results reach onPermissionSucc.
        boolean result = true;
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
    }

    private void onPermissionFailed() {
        // Non-cancellable no-permission notice whose confirm button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    private void onPermissionSucc() {
        // Signing needs an applied certificate; without one, the application's apply-certificate
        // dialog is shown instead. The open MainActivity must also report isFinish() true,
        // otherwise a batch-signing-in-progress toast is shown. If no MainActivity is found,
        // nothing happens.
        if (App.isApplyCert) {
            BaseActivity activity = ActivityController.newInstance().getActivity(MainActivity.class.getName());
            if (activity instanceof MainActivity) {
                boolean take = ((MainActivity) activity).isFinish();
                if (take) {
                    mPresenter.getOriginalSign(mSourceData.getId());
                } else {
                    toast("批量签署中,请稍后重试...");
                }
            }
        } else {
            App.applyCertDialog(this);
        }

    }

    private void showPermissionsDialog() {
        // Tip dialog with the main_note text. Cancel shows the failure notice, and confirm starts
        // the system permission request.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.main_note));
        view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestPermissions();
        });
    }

}
