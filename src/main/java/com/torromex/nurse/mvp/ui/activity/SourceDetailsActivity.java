/*
 * Shows one signing record's header and detail rows, and drives signing or voiding that record
 * through SourceDetailsPresenter. The launcher passes the record fields as string extras;
 * beforeSetView reads them, initView draws the header from mStatus, and initData asks the
 * presenter for details, which come back in getDetailResult. Signing starts at the sign button and
 * passes a storage-permission gate and an optional geofence location check. It then either
 * collects a PIN and makes an SM2 PKCS#7 signature, or, under the new certificate standard, opens
 * a web signing page whose outcome is polled in onResume. Each presenter request answers through a
 * matching Result callback, and a successful sign or void updates mStatus, redraws the header,
 * reloads the details and broadcasts a refresh.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.SPUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SourceDetailsAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.KeyValue;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISourceDetailsContract;
import com.torromex.nurse.mvp.presenter.SourceDetailsPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.mvp.ui.fragment.SourceFragment;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

/**
 * View half of the source-details contract, so every method named like getXxxResult or doXxxResult
 * is a callback from the presenter for the request of the same name.
 */
public class SourceDetailsActivity extends MVPActivity<SourceDetailsPresenter> implements ISourceDetailsContract.ISourceDetailsView {

    /**
     * Header widgets filled from the launch extras; mTvSign is also the sign button, whose text,
     * background, colour and clickability getDetailResult may restyle.
     */
    private TextView mTvName, mTvType, mTvSex, mTvAge, mTvTime, mTvSign;
    /**
     * Held as plain Views because only their visibility and click handling are used; mSignRoot
     * wraps the signature image.
     */
    private View mTvCancel, mSignRoot;
    private ImageView mImgCancel, mImgSign;

    private ListView mListView;
    private SourceDetailsAdapter mAdapter;
    /**
     * Last position from the geofence lookup, stored before the range check so the out-of-area
     * dialog can pass it to GeofenceActivity.
     */
    private LocationUtil.Location mLocation;

    /**
     * Copies of the launch extras; mStatus alone changes afterwards, set to "1" after a sign and
     * "2" after a void, and it drives which header actions are visible.
     */
    private String mDataBaseId, mCreateTime, mPatientSex, mPatientAge, mPatientName, mDocTypeName, mStatus;

    /**
     * Every value travels as a string extra under the same key that beforeSetView reads back, so a
     * key renamed here must also be renamed there.
     */
    public static void start(Context context, String dataBaseId, String status, String patientName, String docTypeName, String patientSex, String patientAge, String createTime) {
        Intent intent = new Intent(context, SourceDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("dataBaseId", dataBaseId);
        bundle.putString("patientName", patientName);
        bundle.putString("docTypeName", docTypeName);
        bundle.putString("patientSex", patientSex);
        bundle.putString("patientAge", patientAge);
        bundle.putString("createTime", createTime);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // getExtras() returns null when the Intent has no extras, so the first getString then
        // throws; the catch only requests finish(), and the presenter below is still created.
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
        mPresenter = new SourceDetailsPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_source_details;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("详细信息");
        mTvName = (TextView) findView(R.id.source_details_header_tv_name);
        mTvType = (TextView) findView(R.id.source_details_header_tv_type);
        mTvSex = (TextView) findView(R.id.source_details_header_tv_sex);
        mTvAge = (TextView) findView(R.id.source_details_header_tv_age);
        mTvTime = (TextView) findView(R.id.source_details_header_tv_time);
        mTvCancel = findView(R.id.source_details_tv_cancel);
        mTvSign = (TextView) findView(R.id.source_details_tv_sign);
        mImgCancel = (ImageView) findView(R.id.source_details_img_cancel);
        mListView = (ListView) findView(R.id.source_details_lv);
        // The adapter starts empty and is filled by getDetailResult once the detail request
        // answers.
        mListView.setAdapter(mAdapter = new SourceDetailsAdapter(mContext));
        mImgSign = (ImageView) findView(R.id.source_details_img_sign);
        mSignRoot = findView(R.id.source_details_ll_sign);
        // Must run after the findView calls, because initHeader writes into those widgets.
        initHeader();
    }

    private void initHeader() {
        mTvName.setText(mPatientName);
        mTvType.setText(mDocTypeName);
        // Only the exact string "1" selects the male label; any other value, including null, shows
        // the female label.
        mTvSex.setText("1".equals(mPatientSex) ? "男" : "女");
        mTvAge.setText(mPatientAge);
        // mCreateTime must hold a decimal long; Long.parseLong throws on null or non-numeric text.
        mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(mCreateTime)));
        // mStatus must not be null, since a String switch on null throws; values other than "0",
        // "1" and "2" leave all four views as the layout set them.
        switch (mStatus) {
            // For example, "0" shows only the sign button, "1" shows the cancel button and the
            // signature area, and "2" shows the signature area with the cancel image.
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
        // Also called again after a successful sign or void, so the rows and signature image are
        // reloaded from the server.
        mPresenter.getDetail(mDataBaseId);
    }

    @Override
    protected void setListener() {
        addBackListener();
        // Under the new certificate standard voiding needs only a confirmation dialog; otherwise
        // the certificate PIN must pass pinCheckWithUsername before the void request is sent.
        mTvCancel.setOnClickListener(v -> {
            if (UiConfigUtil.isCertNewStandard()) {
                showCancelDialog();
            } else {
                SccaKeyBoard.create(mContext)
                        .setOutSideClick(true)
                        .setHidden(true)
                        .setTitle("确定要作废签署文件吗？")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String data) {
                                User user = SPUtil.get("USER", User.class);
                                // The user id is encrypted only when both the value stored under
                                // Config.getDID() and Config.getLDID() are empty; if either one
                                // has text, the raw id is used as the user name.
                                String mObserver = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                DunService.getInstance().pinCheckWithUsername(mObserver, SCCACertAlgType.SM2(), data, new CallBack() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // The void request is sent only after the PIN check
                                        // succeeds; its answer arrives in
                                        // doCancelSourceDataResult.
                                        mPresenter.doCancelSourceData(mDataBaseId);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        dissLoading();
                                        // This error code gets a wrong-certificate-password toast;
                                        // every other code is turned into text by ErrorUtil.
                                        if ("0x00000050".equals(error)) {
                                            toast("证书密码错误");
                                        } else {
                                            toast(ErrorUtil.getErrorMsg(error));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void finish() {
                                // Closing the keyboard without input only shows a user-cancelled
                                // toast and sends no request.
                                toast("用户取消");
                            }
                        }).build()
                        .show();
            }
        });
        mTvSign.setOnClickListener(v -> {
            // Signing needs the MANAGE_EXTERNAL_STORAGE permission first; without it an
            // explanation dialog is shown before any request is made.
            if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            } else {
                onPermissionSucc();
            }
        });
    }

    @Override
    public void getDetailResult(DetailResponse result) {
        if (result.isSuccess()) {
            DetailResponse.Detail body = result.getBody();
            // Data type 1 takes its rows from extList and keeps the previous rows when that list
            // is null or empty; type 2 builds two rows from the ext map.
            if (body.getDataType() == 1) {
                List<KeyValue> list = body.getExtList();
                if (list != null && !list.isEmpty()) {
                    mAdapter.setData(list);
                }
            } else if (body.getDataType() == 2) {
                LinkedTreeMap<String, String> map = body.getExt();
                List<KeyValue> list = new ArrayList<>();
                // A key missing from the map gives a row with a null value, not a skipped row.
                String fileName = map.get("文件名称");
                KeyValue keyValue = new KeyValue();
                keyValue.setKey("文件名称");
                keyValue.setValue(fileName);
                list.add(keyValue);

                String dataSummary = map.get("数据摘要");
                KeyValue keyValue1 = new KeyValue();
                keyValue1.setKey("数据摘要");
                keyValue1.setValue(dataSummary);
                list.add(keyValue1);
                mAdapter.setData(list);
            }
            // Only a server status of "0" restyles the sign button, and the button stays clickable
            // only when isMeSign is true.
            if ("0".equals(body.getStatus())) {
                String signTitleName = body.getSignTitleName();
                int signTextColor = body.getSignTextColor();
                mTvSign.setText(signTitleName);
                mTvSign.setBackground(getDrawable(body.getSignBackDrawableId()));
                mTvSign.setTextColor(signTextColor);
                mTvSign.setClickable(body.isMeSign());
            }

            String signImgData = body.getSignImgData();
            // The signature is sent as Base64 text and decoded here; when it is null the image
            // view keeps what it had.
            if (signImgData != null) {
                mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(signImgData));
            }
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void getOriginalSignResult(final StringResponse result) {
        if (result.isSuccess()) {
            // Reached only when the old-standard route succeeded in getOriginalSign; the keyboard
            // collects the certificate PIN used to sign.
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String data) {
                            User user = SPUtil.get("USER", User.class);
                            String mObserver = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                            // Signs the text returned by getOriginalSign using the PIN and the SM2
                            // type, then uploads the signature with doSignSourceData, whose answer
                            // arrives in doSignSourceDataResult.
                            DunService.getInstance().signPkcs7WithUserName(mObserver, SCCACertAlgType.SM2(), result.getBody(), data, new CallBack() {
                                @Override
                                public void onSuccess(String data) {
                                    mPresenter.doSignSourceData(mDataBaseId, data);
                                }

                                @Override
                                public void onError(String error) {
                                    if ("0x00000050".equals(error)) {
                                        toast("密码错误");
                                    } else {
                                        toast(ErrorUtil.getErrorMsg(error));
                                    }
                                    // Clears any loading indicator after the error toast so the
                                    // screen stays usable.
                                    dissLoading();
                                }
                            });
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    }).setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build()
                    .show();
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void doSignSourceDataResult(BaseResponse result) {
        if (result.isSuccess()) {
            // Marks the record as signed locally so the header switches to the "1" layout at once,
            // then reloads the details and notifies listeners.
            mStatus = "1";
            initHeader();
            initData();
            sendBroadcast();
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void doCancelSourceDataResult(BaseResponse result) {
        if (result.isSuccess()) {
            // Marks the record as voided, giving the "2" layout with the cancel image, before
            // reloading the details and broadcasting.
            mStatus = "2";
            initHeader();
            initData();
            sendBroadcast();
        } else {
            toast(result.getResult_msg());
        }
    }

    /**
     * Overload with no arguments that sends an Intent carrying only the
     * SourceFragment.BROADCASTTAG action, with no extras, through the platform
     * sendBroadcast(Intent).
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SourceFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }

    /**
     * Notice shown when storage permission is refused; it cannot be dismissed by back or an
     * outside tap, only by its confirm button.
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
        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Next step once storage permission is held. With the geofence enabled, the location is
     * fetched first and the certificate route waits for getValidLocationResult; otherwise the
     * certificate route starts at once.
     */
    private void onPermissionSucc() {
        if (UiConfigUtil.isGeofence()) {
            LocationUtil.getLocation(mContext, new LocationUtil.OnLocationCallback() {

                @Override
                public void onStart() {
                    showLoading(false, "");
                }

                @Override
                public void onFinish() {
                    dissLoading();
                }

                @Override
                public void onGetAddress(LocationUtil.Location location) {
                    mLocation = location;
                    // The position is sent as "longitude,latitude", for example "116.4,39.9" for
                    // longitude 116.4 and latitude 39.9.
                    mPresenter.getValidLocation(String.format("%s,%s", location.getLongitude(), location.getLatitude()));
                }

                @Override
                public void hasNoPermission() {
                    showLocationPermissionDialog();
                }

                @Override
                public void onGpsDisabled() {
                    showGPSPermissionDialog();
                }

                @Override
                public void onError(String message) {
                    toast(message);
                }
            });
        } else {
            if (UiConfigUtil.isCertNewStandard()) {
                mPresenter.fetchUserCertStatus();
            } else {
                // When CertStatusUtil reports the certificate as not valid, the method returns
                // without asking for the original to sign.
                if (!CertStatusUtil.getInstance().isVolid(mContext)) return;
                mPresenter.getOriginalSign(mDataBaseId);
            }
        }
    }

    /**
     * Explains the storage permission before asking for it; cancelling goes straight to the
     * refused notice.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(getString(R.string.main_note));

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Only onGranted is overridden; signing continues when every requested permission was
            // granted, and a partial grant shows the refused notice.
            XXPermissions.with(getActivity()).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions, boolean all) {
                    if (all) {
                        onPermissionSucc();
                    } else {
                        onPermissionFailed();
                    }
                }
            });
        });
    }

    /**
     * 显示位置权限申请对话框
     */
    private void showLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(R.string.location_permission);

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> dialog.dismiss());

        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(mContext)
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                            // With both location permissions granted the location lookup is
                            // started again; a partial grant sends the user to the app settings
                            // page.
                            if (all) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean never) {
                            // A permanent denial gets its own explanatory dialog, while any other
                            // denial opens the app settings page directly.
                            if (never) {
                                showPermissionDeniedDialog();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }
                    });
        });
    }

    /**
     * 显示GPS权限申请对话框
     */
    private void showGPSPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(R.string.location_permission_gps);

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> dialog.dismiss());

        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Confirming opens the system location settings; nothing re-runs the location lookup
            // from here.
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    /**
     * 显示权限被永久拒绝对话框
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(R.string.location_permission_denied);

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> dialog.dismiss());

        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            LocationUtil.gotoAppSettings(mContext);
        });
    }


    @Override
    public void getValidLocationResult(BooleanResponse result) {
        // Signing continues only when the request succeeded and its boolean body is true, meaning
        // the position is inside the allowed area.
        if (result.isSuccess() && result.isBody()) {
            if (UiConfigUtil.isCertNewStandard()) {
                mPresenter.fetchUserCertStatus();
            } else {
                if (!CertStatusUtil.getInstance().isVolid(mContext)) return;
                mPresenter.getOriginalSign(mDataBaseId);
            }
        } else {
            // Result code 3101 shows the server's message in the geofence dialog, and the early
            // return stops a second toast of the same text.
            if (3101 == result.getResult_code()) {
                showNotAreaDialog(result.getResult_msg());
                return;
            }
            toast(result.getResult_msg());
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse result) {
        if (result.isSuccess()) {
            // Only a user whose certificate exists and is a new one gets the signing URL; a
            // missing certificate and an old one both show the apply dialog.
            if (result.getBody().isHasCert()) {
                if (result.getBody().isNewCert()) {
                    // The same value 4 is passed to getCertSign in onResume when the result is
                    // polled.
                    mPresenter.getCertSignUrl(mDataBaseId, 4);
                } else {
                    showNoCertDialog();
                }
            } else {
                showNoCertDialog();
            }
        } else {
            toast(result.getResult_msg());
        }
    }

    private void showNoCertDialog() {
        // Made non-cancelable so back presses and outside taps cannot dismiss it.
        CertApplyDialog newInstance = CertApplyDialog.newInstance();
        newInstance.setCancelable(false);
        newInstance.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    /**
     * Set once the web signing page is launched and never cleared in this class, so every later
     * onResume polls the signing result again.
     */
    private boolean isH5Sign = false;

    @Override
    public void getCertSignUrlResult(CertUrlResponse result) {
        if (result.isSuccess()) {
            isH5Sign = true;
            MobileShieldUIKit.getInstance().start(result.getBody().getSignUrl());
        } else {
            toast(result.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse result) {
        if (result.isSuccess()) {
            // Counts as signed only when every item succeeded, for example 3 of 3; 2 of 3 shows
            // the retry toast, and 0 of 0 also counts as signed. The response is then handled as a
            // BaseResponse by doSignSourceDataResult.
            if (result.getBody().getSuccessCount() == result.getBody().getTotalCount()) doSignSourceDataResult(result);
            else toast("签署失败,请稍后重试");
        } else {
            toast(result.getResult_msg());
        }
    }

    //地理跟围栏-不在允许签署范围
    private void showNotAreaDialog(String message) {
        // With an empty message no dialog appears, and because the caller has already returned,
        // the user sees no feedback at all.
        if (TextUtils.isEmpty(message)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(message);

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> dialog.dismiss());

        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // mLocation was stored in onGetAddress before the range check that led here; note that
            // latitude comes first in this call, the reverse of the string sent to
            // getValidLocation.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the web signing page resumes this activity, which is when the signing
        // outcome is fetched.
        if (isH5Sign) {
            mPresenter.getCertSign(mDataBaseId, 4);
        }
    }

    /**
     * New-standard void path: a plain confirmation with no PIN check before doCancelSourceData is
     * sent.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = view.findViewById(R.id.dialog_tv_content);
        mTvContent.setText("确定要作废签署文件吗?");

        View mTvCancel = view.findViewById(R.id.dialog_tv_cancel);
        mTvCancel.setOnClickListener(v -> dialog.dismiss());

        View mTvComfirm = view.findViewById(R.id.dialog_tv_comfirm);
        mTvComfirm.setOnClickListener(v -> {
            dialog.dismiss();
            mPresenter.doCancelSourceData(mDataBaseId);
        });
    }
}
