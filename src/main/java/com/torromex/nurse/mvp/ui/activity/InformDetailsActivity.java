/*
 * Shows a document fetched as a PDF and lets the signed-in user sign it with a device certificate.
 * The start extras are read in beforeSetView, initView and initData set up the buttons, and the
 * presenter fetches the detail and then the PDF file path, which loadPdf renders. A sign tap
 * passes through a storage-permission check and an optional geofence check. It then takes one of
 * two paths: the SDK path (certificate, server data, PIN, local signature, submit) or a
 * server-issued H5 signing page. Results come back through the contract callbacks below, and
 * shared fields such as mPinValue, mLocation and isH5Sign carry state between steps.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.SccaText;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IInformDetailsContract;
import com.torromex.nurse.mvp.presenter.InformDetailsPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.mvp.ui.fragment.InformFragment;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

/**
 * 知情告知书详情
 */
public class InformDetailsActivity extends MVPActivity<InformDetailsPresenter> implements IInformDetailsContract.IInformDetailsView {


    /**
     * Renders the downloaded PDF; it is configured only once the presenter returns a file path.
     */
    private PDFView mPdfView;

    /**
     * Bottom actions: mTvQr opens the QR screen, and mTvSign starts the signing flow.
     */
    private SccaText mTvQr, mTvSign;
    /**
     * Filled from the start extras in beforeSetView, except mPinValue, which holds the PIN typed
     * on the keyboard until the SDK signing call reads it.
     */
    private String mDataBaseId, mtitle, mStatus, mPinValue, mProcessStatus;
    private View mBottomOpera;

    //是否显示patient扫码签名
    private boolean isShowMiniQrButton = true;

    /**
     * Set once the H5 signing page has been launched, so onResume knows to ask the server for the
     * signing outcome.
     */
    private boolean isH5Sign = false;
    /**
     * Shows "current/total" pages; it stays hidden until the PDF finishes loading.
     */
    private TextView mTvPdfIndex;

    /**
     * Bundles the four values under the same keys that beforeSetView reads back; changing a key
     * here without changing it there leaves the field null.
     */
    public static void start(Context context, String dataBaseId, String title, String status, String processStatus) {
        Intent intent = new Intent(context, InformDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dataBaseId", dataBaseId);
        bundle.putString("title", title);
        bundle.putString("status", status);
        bundle.putString("processStatus", processStatus);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        // Runs before the layout is set, so the fields and presenter exist by the time initView
        // and initData use them.
        super.beforeSetView();
        try {
            mDataBaseId = getIntent().getExtras().getString("dataBaseId");
            mtitle = getIntent().getExtras().getString("title");
            mStatus = getIntent().getExtras().getString("status");
            mProcessStatus = getIntent().getExtras().getString("processStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is the inverse of the UI config switch, and it later decides whether a
        // successful sign checks for patient QR signing or simply closes.
        isShowMiniQrButton = !UiConfigUtil.isHideMiniQrButton();
        // Created here because initData calls mPresenter.getInformDetail right away.
        mPresenter = new InformDetailsPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mtitle);
        mPdfView = findView(R.id.inform_details_pdf_view);
        mTvPdfIndex = findView(R.id.inform_details_pdf_index);
        mBottomOpera = findView(R.id.inform_details_bottom_opera);
        mTvSign = findView(R.id.inform_details_tv_sign);
        mTvQr = findView(R.id.inform_details_tv_qr);

        // A status of "0" shows only the sign button, "3" hides the whole bar, and "1" shows only
        // the QR button, dropping the bar when the QR button is disabled by config. Any other
        // value matches no case, so the views keep their layout defaults.
        switch (mStatus) {
            case "0"://未签
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvSign.setVisibility(View.VISIBLE);
                mTvQr.setVisibility(View.GONE);
                break;
            case "3"://已签
                mBottomOpera.setVisibility(View.GONE);
                mTvSign.setVisibility(View.GONE);
                mTvQr.setVisibility(View.GONE);
                break;
            case "1"://重新签名
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvSign.setVisibility(View.GONE);
                mTvQr.setVisibility(View.VISIBLE);
                if (!isShowMiniQrButton) {
                    mBottomOpera.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        // The four helpers below share one test: a process status of "1" or "3" gives a gray,
        // disabled button titled as waiting for the other party, and anything else, null included,
        // gives the enabled default.
        mTvSign.setText(getSignTitleName());
        mTvSign.setBackgroundResource(getSignBackDrawableId());
        mTvSign.setTextColor(getSignTextColor());
        mTvSign.setEnabled(isMeSign());
        // Starts the load chain; getInformDetailResult later asks for the PDF itself.
        mPresenter.getInformDetail(mDataBaseId);
    }

    /**
     * Keep this condition identical in all four helpers so the text, colour, background and
     * enabled state stay consistent.
     */
    public String getSignTitleName() {
        if ("1".equals(mProcessStatus) || "3".equals(mProcessStatus)) {
            return "待他签署";
        }
        return "待我签署";
    }

    public int getSignBackDrawableId() {
        if ("1".equals(mProcessStatus) || "3".equals(mProcessStatus)) {
            return R.drawable.selector_corner_gray;
        }
        return R.drawable.selector_login_sumbit;
    }

    public int getSignTextColor() {
        if ("1".equals(mProcessStatus) || "3".equals(mProcessStatus)) {
            return Color.parseColor("#5E5E5E");
        }
        return Color.parseColor("#FFFFFF");
    }

    public boolean isMeSign() {
        if ("1".equals(mProcessStatus) || "3".equals(mProcessStatus)) {
            return false;
        }
        return true;
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The current screen is closed once the QR screen opens, so back does not return here.
        mTvQr.setOnClickListener(view -> {
            InformQRActivity.start(mContext, mDataBaseId);
            finish();
        });

        mTvSign.setOnClickListener(view -> {
            // Signing needs the all-files storage permission; without it, an explanation dialog
            // comes first and requests it.
            if (!XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                showPermissionsDialog();
            } else {
                onPermissionSucc();
            }
        });

    }

    /**
     * Legacy SDK signing, step one: it looks up the local SM2 certificate and hands its signing
     * certificate to the presenter together with the document id.
     */
    private void getInformSign() {
        // Returns before showing loading, so an invalid certificate state leaves the UI unchanged.
        if (!CertStatusUtil.getInstance().isVolid(mContext)) {
            return;
        }
        showLoading(false, "");
        User user = SPUtil.get("USER", User.class);
        // The username used by the SDK is the user id encrypted via EncryptUtil only when both the
        // stored value under Config.getDID() and Config.getLDID() are empty; otherwise it is the
        // raw id. The same rule is repeated in the PIN and sign calls and must match, or the SDK
        // addresses a different certificate.
        String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
        DunService.getInstance().getCertWithUsername(username, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {

            @Override
            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                // On success the loading indicator stays up until getInformSignResult dismisses
                // it; only a null bean or an error clears it here.
                if (certInfoDataBean != null)
                    mPresenter.getInformSign(certInfoDataBean.info.signCert, mDataBaseId);
                else
                    dissLoading();
            }

            @Override
            public void onError(String errorCode) {
                toast(ErrorUtil.getErrorMsg(errorCode));
                dissLoading();
            }
        });
    }

    @Override
    public void getInformDetailResult(InformDetailResponse response) {
        // A failed detail response does nothing, so the PDF view stays empty and the page counter
        // stays hidden.
        if (response.isSuccess()) {
            mPresenter.getPdf(response.getBody().getFileUid());
        }
    }

    @Override
    public void getPdfResult(String path) {
        loadPdf(path);
    }

    /**
     * The lambda arguments are zero-based page numbers, so page 0 of 5 shows as "1/5" and the last
     * page as "5/5".
     */
    private void loadPdf(String path) {
        mPdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .fitEachPage(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
                .pageSnap(true)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .onError((Throwable e) -> {
                    // Load failures only produce a toast and a log line, and the counter stays
                    // hidden because onLoad never fires.
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:" + e.getMessage());
                }).onPageChange((int page, int pageCount) -> {
            mTvPdfIndex.setText((page + 1) + "/" + pageCount);
        }).onLoad((int nbPages) -> {
            mTvPdfIndex.setVisibility(View.VISIBLE);
        }).load();
    }

    @Override
    public void getInformSignResult(StringResponse response) {
        // Legacy signing, step two: the response body is Base64 data to be signed locally after
        // the user enters the certificate PIN.
        dissLoading();
        if (response.isSuccess()) {
            // The keyboard is prefilled from the stored PIN, and the fingerprint and face options
            // come from their stored values.
            SccaKeyBoard.create(mContext).setHidden(true).setTitle("请输入证书密码").setOutSideClick(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String s) {
                            mPinValue = s;
                            // Loading is shown again and kept through PIN check and signing; each
                            // error branch dismisses it, and on success doInformSignResult does.
                            showLoading(false, "");
                            User user = SPUtil.get("USER", User.class);
                            String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                            DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), s, new CallBack() {
                                @Override
                                public void onSuccess(String data) {
                                    User user = SPUtil.get("USER", User.class);
                                    String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                                    // Decoded with NO_WRAP into raw bytes; the signature the SDK
                                    // returns as a string is what doInformSign submits.
                                    byte[] encodeBytes = Base64.decode(response.getBody(), Base64.NO_WRAP);
                                    DunService.getInstance().p1Sign_GBWithUserNameByte(username, SCCACertAlgType.SM2(), encodeBytes, mPinValue, new CallBack() {
                                        @Override
                                        public void onSuccess(String data) {
                                            mPresenter.doInformSign(mDataBaseId, data);
                                        }

                                        @Override
                                        public void onError(String errorCode) {
                                            toast(ErrorUtil.getErrorMsg(errorCode));
                                            dissLoading();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorCode) {
                                    dissLoading();
                                    // One specific SDK error code gets a fixed toast saying the
                                    // certificate password is wrong; all others are mapped by
                                    // ErrorUtil.
                                    if ("0x00000050".equals(errorCode)) {
                                        toast("证书密码错误");
                                    } else {
                                        toast(ErrorUtil.getErrorMsg(errorCode));
                                    }
                                }

                            });
                        }

                        @Override
                        public void finish() {
                            // Called when the keyboard is closed without a result; it only shows a
                            // toast, and no loading is active at that point.
                            toast("用户取消");
                        }
                    }).setDefault(SPUtil.get(Config.getCertPin(), String.class)).setFinger(true, SPUtil.get(Config.getFingerPin(), String.class)).setFace(true, SPUtil.get(Config.getFacePin(), String.class)).build().show();
        } else {
            dissLoading();
            toast(response.getResult_msg());
        }
    }

    /**
     * Shared by the legacy submit and by getCertSignResult, which passes its SignStatusResponse
     * here as a BaseResponse.
     */
    @Override
    public void doInformSignResult(BaseResponse response) {
        dissLoading();
        toast(response.getResult_msg());
        // The broadcast goes out whether or not signing succeeded, so the list screen listening on
        // that action refreshes either way.
        sendBroadcast();
        if (response.isSuccess()) {
            // With patient QR signing enabled, the sign detail decides whether to go on to the QR
            // screen; otherwise the screen just closes.
            if (isShowMiniQrButton) {
                mPresenter.signDetailInfo(mDataBaseId);
            } else {
                finish();
            }
        }
    }

    /**
     * Sends an intent with only the InformFragment action and no extras.
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(InformFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }

    @Override
    public void doSignDetailResult(InformSignDetailRes informSignDetailRes) {
        //已经扫码修改
        if ("0".equals(informSignDetailRes.getBody().getStatus())) {
            finish();
        } else {//未进行扫码操作
            if (informSignDetailRes.getBody().isShowPatientSign()) {
                InformQRActivity.start(mContext, mDataBaseId);
            }
            finish();
        }
    }

    /**
     * Closes only through its confirm button, which just dismisses it; signing does not continue.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }

    /**
     * With geofencing on, signing waits for a location and server approval in
     * getValidLocationResult; otherwise it goes straight to the new-standard or legacy certificate
     * path.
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
                    // Stored so the out-of-area dialog can later open the geofence map at the same
                    // point.
                    mLocation = location;
                    // The server expects "longitude,latitude", for example "116.4,39.9";
                    // GeofenceActivity, by contrast, takes latitude first.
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
                getInformSign();
            }
        }
    }

    /**
     * Like the other dialogs here, it cannot be closed by back or an outside touch, so one of its
     * two buttons must be used.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.main_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            // Confirming requests the permission: a full grant continues the sign flow, anything
            // less shows the failure dialog.
            XXPermissions.with(getActivity())
                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                    .request((permissions, all) -> {
                        if (all) {
                            onPermissionSucc();
                        } else {
                            onPermissionFailed();
                        }
                    });
        });
    }

    private void showLocationPermissionDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            // 申请定位权限
            XXPermissions.with(mContext)
                    .permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A full grant restarts location through LocationUtil; a partial grant
                            // sends the user to app settings.
                            if (all) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                // 部分权限被授予，跳转应用设置页
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A permanent denial shows the explanation dialog, whose confirm opens
                            // app settings; an ordinary denial goes to settings directly.
                            if (never) {
                                showPermissionDeniedDialog();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }
                    });
        });
    }

    private void showGPSPermissionDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission_gps);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view1 -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            // Sends the user to system location settings; the sign tap must then be repeated.
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(R.string.location_permission_denied);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            LocationUtil.gotoAppSettings(mContext);
        });
    }

    @Override
    public void getValidLocationResult(BooleanResponse response) {
        // Both a successful call and a true body are needed. Only result code 3101 opens the
        // out-of-area dialog, and every other failure just shows a toast.
        if (response.isSuccess() && response.isBody()) {
            if (UiConfigUtil.isCertNewStandard()) {
                mPresenter.fetchUserCertStatus();
            } else {
                getInformSign();
            }
        } else {
            if (3101 == response.getResult_code()) {
                showNotAreaDialog(response.getResult_msg());
            } else {
                toast(response.getResult_msg());
            }
        }
    }

    /**
     * Set in onGetAddress and read by the geofence dialog's confirm button.
     */
    private LocationUtil.Location mLocation;

    private void showNotAreaDialog(String message) {
        // With an empty message no dialog is shown at all, so the user gets no feedback.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        mDialog.setView(view);
        final Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(message);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        if (response.isSuccess()) {
            if (response.getBody().isHasCert()) {
                if (response.getBody().isNewCert()) {
                    // The same value 5 is passed again in onResume's getCertSign query.
                    mPresenter.getCertSignUrl(mDataBaseId, 5);
                } else {
                    showNoCertDialog();
                }
            } else {
                showNoCertDialog();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    private void showNoCertDialog() {
        CertApplyDialog dialog = CertApplyDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            isH5Sign = true;
            // Leaves for the SDK's signing page; when the user returns, onResume sees isH5Sign and
            // queries the result.
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse response) {
        if (response.isSuccess()) {
            // Only all documents signed counts as success; for example, 2 of 3 shows the retry
            // toast and the screen stays open.
            if (response.getBody().getSuccessCount() == response.getBody().getTotalCount()) {
                doInformSignResult(response);
            } else {
                toast("签署失败,请稍后重试");
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isH5Sign is never cleared, so once H5 signing starts, every later resume of this screen
        // queries the sign status again.
        if (isH5Sign) {
            mPresenter.getCertSign(mDataBaseId, 5);
        }
    }

    @Override
    protected int setResouceLayoutId() {
        // Supplies the layout that holds the views looked up in initView.
        return R.layout.activity_inform_details;
    }
}
