/*
 * Shows the pages of one consent document and, when it is the current user's turn, signs it with
 * the device's SM2 certificate. start packs the document id, page count, title and two status
 * codes into extras. beforeSetView reads them back, and initView and initData use them to choose
 * the bottom buttons and fill the page list from the presenter. Signing runs as a chain of
 * callbacks: storage permission check, certificate lookup, the presenter fetching the data to
 * sign, PIN keyboard, PIN check, raw signature over the decoded data, the presenter submitting it,
 * then a detail request that decides whether the QR screen opens before this one closes.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.view.SccaText;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.ImageAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IConsentDetailsContract;
import com.torromex.nurse.mvp.presenter.ConsentDetailsPresenter;
import com.torromex.nurse.mvp.ui.fragment.ConsentFragment;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

public class ConsentDetailsActivity extends MVPActivity<ConsentDetailsPresenter>
        implements IConsentDetailsContract.IConsentDetailsView {

    /**
     * PIN typed into the keyboard, kept so the nested signing callback can pass it to the signing
     * call once the PIN check has succeeded.
     */
    private String mPinValue;
    /**
     * Page count, passed to the presenter's createImage together with the document id and the
     * stored token.
     */
    private int mTotal;
    private View mBottomOpera;
    private String mDataBaseId;
    private String mtitle;
    /**
     * List status code: "0" shows the sign button, "1" the QR button, "3" neither; any other value
     * leaves the layout's defaults.
     */
    private String mStatus;
    /**
     * Process status: "1" or "3" mean it is another party's turn, which greys out and disables the
     * sign button.
     */
    private String mProcessStatus;
    private SccaText mTvSign;
    private SccaText mTvQr;
    private RecyclerView mRecycle;
    private ImageAdapter mAdapter;


    /**
     * Each argument goes into extras under a fixed key that beforeSetView reads back, so the keys
     * on both sides must stay the same.
     */
    public static void start(Context context, int total, String dataBaseId, String title, String status, String processStatus) {
        Intent intent = new Intent(context, ConsentDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("total", total);
        bundle.putString("dataBaseId", dataBaseId);
        bundle.putString("title", title);
        bundle.putString("status", status);
        bundle.putString("processStatus", processStatus);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ConsentDetailsPresenter(this);
        // If the intent carries no extras, getExtras() returns null and the exception is only
        // printed, leaving the fields null or 0.
        try {
            mTotal = getIntent().getExtras().getInt("total");
            mDataBaseId = getIntent().getExtras().getString("dataBaseId");
            mtitle = getIntent().getExtras().getString("title");
            mStatus = getIntent().getExtras().getString("status");
            mProcessStatus = getIntent().getExtras().getString("processStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the field initializer below, so the stored UI setting overrides the
        // default of true.
        isShowMiniQrButton = !UiConfigUtil.isHideMiniQrButton();
    }
    /**
     * Governs two things: the QR button in status "1", and whether a successful signature is
     * followed by the detail request that may open the QR screen.
     */
    private boolean isShowMiniQrButton = true;

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mtitle);
        mRecycle = (RecyclerView) findView(R.id.consent_details_recycleview);
        mRecycle.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ImageAdapter(mContext);
        mRecycle.setAdapter(mAdapter);
        mBottomOpera = findView(R.id.consent_details_bottom_opera);
        mTvSign = (SccaText) findView(R.id.consent_details_tv_sign);
        mTvQr = (SccaText) findView(R.id.consent_details_tv_qr);

        // Example: status "1" with the mini QR button hidden ends with the whole bottom bar gone,
        // because in that case the bar would hold only the QR button.
        switch (mStatus) {
            case "0":
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvSign.setVisibility(View.VISIBLE);
                mTvQr.setVisibility(View.GONE);
                break;
            case "1":
                mBottomOpera.setVisibility(View.VISIBLE);
                mTvSign.setVisibility(View.GONE);
                mTvQr.setVisibility(View.VISIBLE);
                if (!isShowMiniQrButton) {
                    mBottomOpera.setVisibility(View.GONE);
                }
                break;
            case "3":
                mBottomOpera.setVisibility(View.GONE);
                mTvSign.setVisibility(View.GONE);
                mTvQr.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // The page list built here is later cast to ArrayList by the item click listener when the
        // preview opens.
        List<PreViewImage> list = mPresenter.createImage(mTotal, mDataBaseId, SPUtil.get("TOKEN", String.class));
        mAdapter.setData(list);
        mTvSign.setText(getSignTitleName());
        mTvSign.setBackgroundDrawable(mContext.getResources().getDrawable(getSignBackDrawableId()));
        mTvSign.setTextColor(getSignTextColor());
        // Disabled when it is another party's turn, so the signing chain can only start on
        // documents waiting for the current user.
        mTvSign.setEnabled(isMeSign());
    }

    /**
     * All four helpers share one test, process status "1" or "3"; any other value, null included,
     * counts as the current user's turn.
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
            return android.graphics.Color.parseColor("#5E5E5E");
        }
        return android.graphics.Color.parseColor("#FFFFFF");
    }

    public boolean isMeSign() {
        if ("1".equals(mProcessStatus) || "3".equals(mProcessStatus)) {
            return false;
        }
        return true;
    }


    @Override
    protected void setListener() {
        addBackListener(false);
        // Opens the QR screen for this document and closes this one, so going back from the QR
        // screen skips the details.
        mTvQr.setOnClickListener(view -> {
            QRActivity.start(mContext, mDataBaseId);
            finish();
        });
        mTvSign.setOnClickListener(view -> {
            // Signing needs all-files storage access; without it the explanation dialog comes
            // first, and only a full grant leads on to doSign.
            if (!XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                showPermissionsDialog();
                return;
            }
            onPermissionSucc();
        });
        // A tapped page opens the full-screen preview with that page and the whole list.
        mAdapter.setOnItemClickListener((view, position, image) -> PreViewActivity.start(mContext, image, (ArrayList<PreViewImage>) mAdapter.getData()));
    }

    private void doSign() {
        // The loading indicator stays up across the certificate lookup and the presenter's
        // request; it is dismissed on failure here, or in getConsentSignResult.
        showLoading(false, "获取原文...");
        User user = SPUtil.get("USER", User.class);
        // The certificate is looked up by the stored user's id after EncryptUtil transforms it;
        // the same transformation is repeated at each later step.
        String userName = EncryptUtil.encryUserName(mContext, user.getId());
        DunService.getInstance().getCertWithUsername(userName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
            @Override
            public void onSuccess(CertInfoDataBean info) {
                if (info != null) {
                    // The signing certificate is sent with the document id to request the data to
                    // sign; a null info only ends the loading, with no message.
                    mPresenter.getConsentSign(info.info.signCert, mDataBaseId);
                } else {
                    dissLoading();
                }
            }

            @Override
            public void onError(String s) {
                toast(ErrorUtil.getErrorMsg(s));
                dissLoading();
            }
        });
    }

    @Override
    public void getConsentSignResult(StringResponse response) {
        dissLoading();
        if (response.isSuccess()) {
            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setTitle("请输入证书密码")
                    .setOutSideClick(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            mPinValue = pin;
                            showLoading(false, "签名中...");
                            User user = SPUtil.get("USER", User.class);
                            String userName = EncryptUtil.encryUserName(mContext, user.getId());
                            // A success result of the string "false" means a wrong PIN; any other
                            // success moves on to signing, and an error is also reported as a
                            // wrong PIN.
                            DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    if ("false".equals(s)) {
                                        toast("密码错误");
                                        dissLoading();
                                    } else {
                                        User user = SPUtil.get("USER", User.class);
                                        String userName = EncryptUtil.encryUserName(mContext, user.getId());
                                        // NO_WRAP decoding turns the Base64 body into the raw
                                        // bytes that are signed; the signature string returned by
                                        // the service is what doConsentSign submits.
                                        byte[] bytes = Base64.decode(response.getBody(), Base64.NO_WRAP);
                                        DunService.getInstance().p1Sign_GBWithUserNameByte(userName, SCCACertAlgType.SM2(), bytes, mPinValue, new CallBack() {
                                            @Override
                                            public void onSuccess(String s) {
                                                // Loading stays up here until doConsentSignResult
                                                // dismisses it.
                                                mPresenter.doConsentSign(mDataBaseId, s);
                                            }

                                            @Override
                                            public void onError(String s) {
                                                toast(ErrorUtil.getErrorMsg(s));
                                                dissLoading();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                    toast("密码错误");
                                    dissLoading();
                                }
                            });
                        }

                        @Override
                        public void finish() {
                            // Closing the keyboard without a PIN only shows a message; no request
                            // is made.
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build()
                    .show();
        } else {
            dissLoading();
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doConsentSignResult(BaseResponse response) {
        // The list broadcast is sent whether or not the submit succeeded; on success either the
        // detail request follows or the screen closes directly.
        dissLoading();
        toast(response.getResult_msg());
        sendBroadcast();
        if (response.isSuccess()) {
            if (isShowMiniQrButton) {
                mPresenter.signDetailInfo(mDataBaseId);
            } else {
                finish();
            }
        }
    }

    /**
     * Sends an intent that carries only ConsentFragment's action tag and no extras; this
     * no-argument overload calls the Context method of the same name.
     */
    public void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ConsentFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }

    @Override
    public void doSignDetailResult(InformSignDetailRes res) {
        // Both branches close the screen; only a status other than "0" with the patient-signature
        // flag set opens the QR screen first.
        if (!"0".equals(res.getBody().getStatus())) {
            if (res.getBody().isShowPatientSign())
                QRActivity.start(mContext, mDataBaseId);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_consent_details;
    }



//    签字逻辑s
    private void onPermissionFailed() {
        // Only reports that the permission is missing, and signing does not start; back and
        // outside taps are disabled, so its confirm button is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null);
        builder.setView(dialog_view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        dialog_view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    private void onPermissionSucc() {
        doSign();
    }

    /**
     * Explains the permission before asking for it: cancel goes straight to the failure dialog,
     * and confirm launches the permission request.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(dialog_view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();
        ((TextView) dialog_view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.main_note));
        dialog_view.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        dialog_view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(getActivity())
                    .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when every requested permission was granted; a
                            // partial grant is handled as a failure.
                            if (all) {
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
//    签字逻辑e




}
