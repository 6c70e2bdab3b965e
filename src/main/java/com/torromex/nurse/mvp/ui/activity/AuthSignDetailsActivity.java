/*
 * Shows one authorization item for the nurse to sign and then runs a certificate signing flow for
 * it. The item is either structured data (type "1", from startData) or a PDF (type "2", from
 * startPDF). The launch extras are read in beforeSetView, initData picks the matching view and
 * asks the presenter for content, and the presenter's results come back through the view callbacks
 * below. Tapping sign may first check the location against a geofence, then either opens a hosted
 * signing page whose status is polled in onResume, or signs on the device through DunService with
 * a PIN from SccaKeyBoard. A successful signature sends AuthFragment's broadcast and closes the
 * screen.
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
import android.widget.ListView;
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

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SourceDetailsAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.KeyValue;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IAuthSignDetailsContract;
import com.torromex.nurse.mvp.presenter.AuthSignDetailsPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.mvp.ui.fragment.AuthFragment;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.LocationUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

public class AuthSignDetailsActivity extends MVPActivity<AuthSignDetailsPresenter> implements IAuthSignDetailsContract.IAuthSignDetailsView {

    /**
     * Holds "1" for a data item or "2" for a PDF, set by whichever start method launched the
     * screen; every switch below branches on it, and any other value makes those switches do
     * nothing.
     */
    private String mDataType;
    private String mDataBaseId;
    private String mtitle;

    private TextView mTvName, mTvType, mTvSex, mTvAge, mTvTime;

    private TextView mTvPdfIndex;

    private ListView mListView;
    private SourceDetailsAdapter mDetailsAdapter;
    private View mDataRoot;

    private PDFView mPdfView;
    private View mPdfRoot;
    private View mTvSign;
    /**
     * Passed to the presenter together with each signature result, in both the data and the
     * consent signing paths.
     */
    private String mLicensorNo;

    /**
     * These header values arrive only through startData; a PDF launch leaves them null, and
     * initHeader runs only after a data detail response.
     */
    private String mPatientName;
    private String mDocTypeName;
    private String mPatientSex;
    private String mPatientAge;
    private String mCreateTime;
    /**
     * Written in onGetAddress just before the validity request, so when getValidLocationResult
     * shows the not-area dialog this holds the fix that was checked.
     */
    private LocationUtil.Location mLocation;
    /**
     * Stays null until fetchUserCertStatusResult stores a successful body, so a sign tap before
     * that response arrives goes to the no-certificate dialog.
     */
    private UserCertStatusResponse.UserCertStatus mUserCertStatus;
    /**
     * Set only once the signing page URL has been opened and never reset, so every later onResume
     * asks the server for the signing status again.
     */
    private boolean isH5Sign = false;

    /**
     * Builds the launch for a data item: type "1" plus the patient header fields that initHeader
     * shows.
     */
    public static void startData(Context context, String licensorNo, String dataBaseId, String patientName, String docTypeName, String patientSex, String patientAge, String createTime) {
        Intent intent = new Intent(context, AuthSignDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dataType", "1");
        bundle.putString("licensorNo", licensorNo);
        bundle.putString("dataBaseId", dataBaseId);

        bundle.putString("patientName", patientName);
        bundle.putString("docTypeName", docTypeName);
        bundle.putString("patientSex", patientSex);
        bundle.putString("patientAge", patientAge);
        bundle.putString("createTime", createTime);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the launch for a PDF item: type "2" and a title used as the screen title; no patient
     * header fields are sent.
     */
    public static void startPDF(Context context, String licensorNo, String dataBaseId, String title) {
        Intent intent = new Intent(context, AuthSignDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dataType", "2");
        bundle.putString("licensorNo", licensorNo);
        bundle.putString("dataBaseId", dataBaseId);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_sign_details;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthSignDetailsPresenter(this);
        // Each group of extras is read in its own try, so an exception in one group does not skip
        // the others; a key that is absent just reads as null from Bundle.getString.
        try {
            mDataType = getIntent().getExtras().getString("dataType");
            mDataBaseId = getIntent().getExtras().getString("dataBaseId");
            mLicensorNo = getIntent().getExtras().getString("licensorNo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Present only for PDF launches, and null for data launches.
            mtitle = getIntent().getExtras().getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mPatientName = getIntent().getExtras().getString("patientName");
            mDocTypeName = getIntent().getExtras().getString("docTypeName");
            mPatientSex = getIntent().getExtras().getString("patientSex");
            mPatientAge = getIntent().getExtras().getString("patientAge");
            mCreateTime = getIntent().getExtras().getString("createTime");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        mDataRoot = findView(R.id.auth_sign_details_root1);
        mTvName = findView(R.id.auth_sign_details_header_tv_name);
        mTvType = findView(R.id.auth_sign_details_header_tv_type);
        mTvSex = findView(R.id.auth_sign_details_header_tv_sex);
        mTvAge = findView(R.id.auth_sign_details_header_tv_age);
        mTvTime = findView(R.id.auth_sign_details_header_tv_time);

        mListView = findView(R.id.auth_sign_details_lv);
        // The adapter is kept in a field so getSourceDetailResult can later replace its rows.
        mListView.setAdapter(mDetailsAdapter = new SourceDetailsAdapter(mContext));

        mPdfRoot = findView(R.id.auth_sign_details_root2);
        mPdfView = findView(R.id.auth_sign_details_pdf_view);
        mTvPdfIndex = findView(R.id.auth_sign_details_pdf_index);

        mTvSign = findView(R.id.auth_sign_details_tv_sign);
    }

    @Override
    protected void initData() {
        // Exactly one of the two content roots is made visible, and the matching detail request is
        // sent; the responses arrive in getSourceDetailResult or getPDFDetailResult.
        switch (mDataType) {
            case "1":
                setTitle("详细信息");
                mDataRoot.setVisibility(View.VISIBLE);
                mPdfRoot.setVisibility(View.GONE);
                mPresenter.getDataDetail(mDataBaseId);
                break;
            case "2":
                setTitle(mtitle);
                mDataRoot.setVisibility(View.GONE);
                mPdfRoot.setVisibility(View.VISIBLE);
                mPresenter.getPDFDetail(mDataBaseId);
                break;
        }
        // The certificate status is requested up front so the sign tap can test mUserCertStatus
        // synchronously instead of waiting for a request.
        if(UiConfigUtil.isCertNewStandard()){
            mPresenter.fetchUserCertStatus();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvSign.setOnClickListener(view -> {
            // With geofencing on, the tap only fetches the location; the signing branch runs later
            // in getValidLocationResult once the server accepts the position.
            if(UiConfigUtil.isGeofence()) {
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
                        // Sends the position as "longitude,latitude" with longitude first; for
                        // example longitude 116.4 and latitude 39.9 become "116.4,39.9".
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
            }else {
                if (UiConfigUtil.isCertNewStandard()) {
                    // The hosted signing page is used only when a status has arrived, a
                    // certificate exists and it is a new certificate; failing any one of these
                    // opens the apply dialog.
                    if (mUserCertStatus != null && mUserCertStatus.isHasCert() && mUserCertStatus.isNewCert()) {
                        switch (mDataType) {
                            case "1":
                                // Sign type 10 goes with data items and 11 with PDFs; onResume
                                // uses the same pairing when it polls.
                                mPresenter.getCertSignUrl(mDataBaseId, 10);
                                break;
                            case "2":
                                mPresenter.getCertSignUrl(mDataBaseId, 11);
                                break;
                        }
                    } else {
                        showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                    }
                } else {
                    // Stops the tap when the utility reports the certificate as not valid.
                    if (!CertStatusUtil.getInstance().isVolid(mContext)) {
                        return;
                    }
                    // On the older path a data item first fetches its original content from the
                    // server, while a PDF first reads the local signing certificate.
                    switch (mDataType) {
                        case "1":
                            mPresenter.getDataOriginalSign(mDataBaseId);
                            break;
                        case "2":
                            doConsentSign();
                            break;
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user has to use one of its own buttons to leave it.
     */
    private void showNoCertDialog(String message) {
        CertApplyDialog dialog = CertApplyDialog.newInstance(message);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    /**
     * Sex "1" shows 男 and any other value, null included, shows 女. mCreateTime must be a numeric
     * string, because Long.parseLong throws NumberFormatException on null or non-digits.
     */
    private void initHeader() {
        mTvName.setText(mPatientName);
        mTvType.setText(mDocTypeName);
        mTvSex.setText("1".equals(mPatientSex) ? "男" : "女");
        mTvAge.setText(mPatientAge);
        mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(mCreateTime)));
    }

    @Override
    public void getSourceDetailResult(DetailResponse response) {
        if(response.isSuccess()){
            DetailResponse.Detail data = response.getBody();
            // For body type 1 the server supplies ready key-value rows; a null or empty list
            // leaves the adapter's current rows in place.
            if(data.getDataType()==1){
                List<KeyValue> list = data.getExtList();
                if(list!=null&&!list.isEmpty()){
                    mDetailsAdapter.setData(list);
                }
            }else if(data.getDataType()==2){
                // For body type 2 only the file name and the data digest are copied out of the ext
                // map as two rows; a key that is missing yields a row with a null value.
                LinkedTreeMap<String, String> ext = data.getExt();
                List<KeyValue> list = new ArrayList<>();
                String fileName = ext.get("文件名称");
                KeyValue file = new KeyValue();
                file.setKey("文件名称");
                file.setValue(fileName);
                list.add(file);
                String digest = ext.get("数据摘要");
                KeyValue digestValue = new KeyValue();
                digestValue.setKey("数据摘要");
                digestValue.setValue(digest);
                list.add(digestValue);
                mDetailsAdapter.setData(list);
            }
            // The header comes from the launch extras, not from this response, so it is filled on
            // any successful response.
            initHeader();
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getPDFDetailResult(InformDetailResponse response) {
        if(response.isSuccess()){
            // This is the second of three steps: the detail gives a file uid, the presenter
            // fetches that file and hands a local path to getPdfResult.
            mPresenter.getPdf(response.getBody().getFileUid());
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getPdfResult(String path) {
        loadPdf(path);
    }

    /**
     * Pages scroll vertically, each fitted to the width and snapping one page at a time. The
     * counter is 1-based, so pageNum 0 of 5 shows "1/5", and it becomes visible only after the
     * document has loaded.
     */
    private void loadPdf(String path) {
        mPdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .fitEachPage(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .autoSpacing(true)
                .pageSnap(true)
                .enableAnnotationRendering(true)
                .onError(t -> {
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:" + t.getMessage());
                })
                .onPageChange((pageNum, pageCount) -> mTvPdfIndex.setText((pageNum + 1) + "/" + pageCount))
                .onLoad(pages -> mTvPdfIndex.setVisibility(View.VISIBLE))
                .load();
    }

    @Override
    public void getOriginalSignResult(StringResponse response) {
        if(response.isSuccess()){
            // The server body is the original content to sign. The keyboard collects the
            // certificate PIN, and its default, fingerprint and face values are read from SPUtil
            // below.
            SccaKeyBoard.create(mContext)
                    .setOutSideClick(true)
                    .setTitle("请输入证书密码")
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String value) {
                            User user = SPUtil.get("USER", User.class);
                            // The raw user id is used if either the stored DID value or
                            // Config.getLDID() is non-empty; only when both are empty is the id
                            // passed through EncryptUtil.encryUserName first.
                            String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())
                                    ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                            // Makes an SM2 PKCS#7 signature over the server's original content
                            // with the entered PIN; the signed result is sent back to the server
                            // by doSignDataSourceData.
                            DunService.getInstance().signPkcs7WithUserName(username, SCCACertAlgType.SM2(), response.getBody(), value, new CallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    mPresenter.doSignDataSourceData(mDataBaseId, result, mLicensorNo);
                                }

                                @Override
                                public void onError(String errorCode) {
                                    // This one error code from the SDK is shown as a
                                    // wrong-password message, and every other code goes through
                                    // ErrorUtil.
                                    if ("0x00000050".equals(errorCode)) {
                                        toast("密码错误");
                                    } else {
                                        toast(ErrorUtil.getErrorMsg(errorCode));
                                    }
                                    dissLoading();
                                }
                            });
                        }

                        @Override
                        public void finish() {
                            // Closing the keyboard without a result only shows a cancel toast, and
                            // nothing is sent.
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build()
                    .show();
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doSignSourceDataResult(BaseResponse response) {
        // The server message is shown whether or not the call succeeded; only success broadcasts
        // and closes the screen.
        toast(response.getResult_msg());
        if(response.isSuccess()){
            sendBroadcast();
            finish();
        }
    }

    private void doConsentSign() {
        // The loading shown here is cleared by the failure branches in this method, or else by
        // getConsentSignResult.
        showLoading(false, "");
        User user = SPUtil.get("USER", User.class);
        String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())
                ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
        DunService.getInstance().getCertWithUsername(username, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
            @Override
            public void onSuccess(CertInfoDataBean certInfoDataBean) {
                // A null certificate result just clears the loading without any message.
                if (certInfoDataBean != null) {
                    // The device's signing certificate is sent to the server, which returns the
                    // data to be signed in getConsentSignResult.
                    mPresenter.getConsentSign(certInfoDataBean.info.signCert, mDataBaseId, mLicensorNo);
                } else {
                    dissLoading();
                }
            }

            @Override
            public void onError(String errorCode) {
                toast(ErrorUtil.getErrorMsg(errorCode));
                dissLoading();
            }
        });
    }

    @Override
    public void getConsentSignResult(StringResponse response) {
        // Loading is cleared before the keyboard opens and shown again after the PIN is entered.
        dissLoading();
        if(response.isSuccess()){
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setTitle("请输入证书密码")
                    .setOutSideClick(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String value) {
                            showLoading(false,"");
                            User user = SPUtil.get("USER", User.class);
                            String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())
                                    ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                            // The PIN is checked on its own first, so a wrong PIN is reported
                            // before any signing is tried.
                            DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), value, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    // The server body is Base64 text decoded with NO_WRAP into the
                                    // raw bytes for the SM2 P1 signature.
                                    final byte [] data = Base64.decode(response.getBody() , Base64.NO_WRAP);
                                    DunService.getInstance().p1Sign_GBWithUserNameByte(username, SCCACertAlgType.SM2(), data, value, new CallBack() {
                                        @Override
                                        public void onSuccess(String signedData) {
                                            // Loading stays on until doConsentSignResult clears
                                            // it.
                                            mPresenter.doConsentSign(mDataBaseId, signedData, mLicensorNo);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            toast(ErrorUtil.getErrorMsg(error));
                                            dissLoading();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    dissLoading();
                                    // The same error code as in the data path is shown as a
                                    // certificate-password message here.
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
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build()
                    .show();
        }else {
            dissLoading();
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doConsentSignResult(BaseResponse response) {
        // The message is shown and loading cleared in either case; only success broadcasts and
        // finishes.
        toast(response.getResult_msg());
        dissLoading();
        if(response.isSuccess()){
            sendBroadcast();
            finish();
        }
    }

    @Override
    public void getValidLocationResult(BooleanResponse response) {
        // An accepted location continues into the same branch as a tap made with geofencing off.
        if (response.isSuccess() && response.isSuccess()) {
            if (UiConfigUtil.isCertNewStandard()) {
                if (mUserCertStatus != null && mUserCertStatus.isHasCert() && mUserCertStatus.isNewCert()) {
                    switch (mDataType) {
                        case "1":
                            mPresenter.getCertSignUrl(mDataBaseId, 10);
                            break;
                        case "2":
                            mPresenter.getCertSignUrl(mDataBaseId, 11);
                            break;
                    }
                } else {
                    showNoCertDialog("未检测到有效证书，请前往申请或更新证书");
                }
            }else {
                switch (mDataType) {
                    case "1":
                        mPresenter.getDataOriginalSign(mDataBaseId);
                        break;
                    case "2":
                        doConsentSign();
                        break;
                }
            }
        } else {
            // Result code 3101 opens the out-of-area dialog with the server's message; any other
            // failure is only toasted.
            if (3101 == response.getResult_code()) {
                showNotAreaDialog(response.getResult_msg());
            } else {
                toast(response.getResult_msg());
            }

        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // A failed response leaves any earlier status as it was, or null if none arrived.
        if (response.isSuccess()) {
            mUserCertStatus = response.getBody();
        }
    }

    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            // The flag is set before the hosted page opens, so that returning to this activity
            // triggers the status poll in onResume.
            isH5Sign = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse response) {
        if (response.isSuccess()) {
            // The signing counts as done only when the success count equals the total; for example
            // 1 of 1 closes the screen, while 0 of 1 shows a retry message and keeps the screen,
            // which polls again on the next resume.
            if (response.getBody().getSuccessCount() == response.getBody().getTotalCount()) {
                toast(response.getResult_msg());
                sendBroadcast();
                finish();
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
        // On the first resume the flag is still false, so no status request is made before any
        // signing page has been opened.
        if (isH5Sign) {
            // 10 is also the default, so a type other than "1" or "2" polls with 10.
            int signType = 10;
            switch (mDataType) {
                case "1":
                    signType = 10;
                    break;
                case "2":
                    signType = 11;
                    break;
            }
            mPresenter.getCertSign(mDataBaseId,signType);
        }
    }

    /**
     * Sends an intent with only AuthFragment's action and no extras; the one-argument call inside
     * resolves to Context.sendBroadcast(Intent), not to this method.
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(AuthFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }

    /**
     * Explains the need for location access; confirming requests both coarse and fine location
     * through XXPermissions.
     */
    private void showLocationPermissionDialog() {
        //初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //初始化弹窗视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//点击取消无效
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        //设置内容
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(R.string.location_permission);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            //请求定位权限
            XXPermissions.with(mContext).permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // When every requested permission is granted the location lookup starts again;
                    // a partial grant sends the user to the app settings.
                    if (all) {
                        LocationUtil.checkPermissionsAndStart();
                    } else {
                        LocationUtil.gotoAppSettings(mContext);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // A permanent denial opens the denied dialog, which in turn leads to the
                    // settings; any other denial goes to the settings at once.
                    if (never) {
                        showPermissionDeniedDialog();
                    } else {
                        LocationUtil.gotoAppSettings(mContext);
                    }
                }
            });
        });
    }

    private void showNotAreaDialog(String msg) {
        // An empty server message shows no dialog at all.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        //初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //初始化弹窗视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_geo_fence, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//点击取消无效
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        //设置内容
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(msg);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the geofence screen at the checked position, passing latitude before
            // longitude, the reverse of the order used in the validity request.
            GeofenceActivity.start(mContext, mLocation.getLatitude(), mLocation.getLongitude());
        });
    }

    /**
     * 显示GPS选择对话框
     */
    private void showGPSPermissionDialog() {
        //初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //初始化弹窗视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        // Confirming opens the system location settings so GPS can be turned on; cancelling only
        // closes the dialog.
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//点击取消无效
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        //设置内容
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(R.string.location_permission_gps);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            //去开GPS
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    /**
     * 显示权限被拒绝的对话框
     */
    private void showPermissionDeniedDialog() {
        //初始化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //初始化弹窗视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        // Shown after a permanent permission denial; confirming opens the app settings, the only
        // place left to grant location.
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//点击取消无效
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        //设置内容
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(R.string.location_permission_denied);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            //去设置权限
            LocationUtil.gotoAppSettings(mContext);
        });
    }

}
