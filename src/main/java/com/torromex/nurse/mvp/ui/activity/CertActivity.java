/*
 * Shows the signed-in user's certificate and drives applying for, updating, reissuing or resetting
 * the PIN of a certificate kept in the DunService key store. Each resume checks storage permission
 * and then asks CertPresenter to query the server. doQueryCertResult looks for a local key and
 * sets mOperaType, which decides what the apply button does. Apply, update and reissue may first
 * pass through CertAgreeActivity, whose result comes back through onActivityResult, then a PIN
 * keyboard, an SDK CSR, a presenter request, a local import of the returned certificates and a
 * final doCertOk before the certificate is queried again.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.mvp.contract.ICertContract;
import com.torromex.nurse.mvp.presenter.CertPresenter;
import com.torromex.nurse.util.CertStatusUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.UUID;

public class CertActivity extends MVPActivity<CertPresenter> implements ICertContract.ICertView {
    /**
     * Id of the first listed certificate, kept when no local key is found; replaceCert sends it in
     * mode 4.
     */
    private String mCertId;
    private ImageView mImgExpire;
    private TextView mTvReset;
    private User mUser;
    private SmartRefreshLayout mRefresh;
    private View mListEmpty;
    private View mCertRoot;
    private TextView mTvName;
    private TextView mTvIdCard;
    private TextView mTvCertDn;
    private TextView mTvCertSn;
    private TextView mTvVolid;
    private TextView mTvApply;

    /**
     * Last certificate shown by setCert; doApplyOrChangeCert reads its expired and updated flags,
     * and the PIN reset passes its id.
     */
    private CertResponse.Cert mCert;
    /**
     * Agreement record returned by CertAgreeActivity; doCertOkResult reads its ids when the V2
     * agreement flow is on, so onActivityResult must have set it first.
     */
    private CertAgreeResponse mResponse;
    /**
     * PIN typed on the keyboard, kept so doCertOkResult can overwrite the stored PIN entries once
     * the server confirms.
     */
    private String mPinValue;

    /**
     * Set by doQueryCertResult to 1 with no certificate, 2 with a certificate and a local key, and
     * 4 with a certificate but no local key, or set to 3 by the reset button; it keeps its value
     * until the next query result overwrites it.
     */
    private int mOperaType = 1;//1申请 2更新 3重置PIN 4补办

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CertPresenter(this);
        mUser = SPUtil.get("USER", User.class);

    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证书申请");
        mRefresh = (SmartRefreshLayout) findView(R.id.cert_smart_refresh);
        mRefresh.setEnableRefresh(true);
        mRefresh.setEnableLoadMore(false);
        mImgExpire = (ImageView) findView(R.id.cert_img_expire);
        mListEmpty = findView(R.id.list_empty_root);
        mCertRoot = findView(R.id.cert_root);
        mTvName = (TextView) findView(R.id.cert_tv_name);
        mTvIdCard = (TextView) findView(R.id.cert_tv_idcard);
        mTvVolid = (TextView) findView(R.id.cert_tv_volid);
        mTvCertDn = (TextView) findView(R.id.cert_tv_certIssuerDn);
        mTvCertSn = (TextView) findView(R.id.cert_tv_certSn);
        mTvApply = (TextView) findView(R.id.cert_apply);
        mTvReset = (TextView) findView(R.id.cert_tv_reset);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen queries again; without the
        // permission nothing is queried until the dialog's request succeeds.
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            showPermissionsDialog();
        } else {
            mPresenter.queryCert();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        if (UiConfigUtil.isCertAgreementV2()) {
            setDis2Title("其他证书", view -> skip(CloudCertActivity.class));
        }
        mRefresh.setOnRefreshListener(refresh -> mPresenter.queryCert());
        mTvApply.setOnClickListener(v -> doApplyOrChangeCert());
        // Mode 3 must be set before dispatching, so doApplyOrChangeCert opens the PIN reset screen
        // instead of applying.
        mTvReset.setOnClickListener(v -> {
            mOperaType = 3;
            doApplyOrChangeCert();
        });
    }

    /**
     * An empty list offers a new application, a listed certificate with a local SM2 key is shown
     * for update, and a listed certificate without one offers a reissue. A failed response only
     * shows the message and the empty view and leaves mOperaType unchanged.
     */
    @Override
    public void doQueryCertResult(CertResponse response) {
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            if (response.getBody().isEmpty()) {
                mCertRoot.setVisibility(View.GONE);
                mListEmpty.setVisibility(View.VISIBLE);
                mTvApply.setText("申请证书");
                mOperaType = 1;
                CertStatusUtil.getInstance().setCertVolid(-1);
            } else {
                // The key store name is the encrypted user id only while both the value stored
                // under Config.getDID() and Config.getLDID() are empty; otherwise it is the raw
                // id, the same name importCertWithUsername receives.
                String userName = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, mUser.getId()) : mUser.getId();
                DunService.getInstance().keyExistWithUsername(userName, SCCACertAlgType.SM2(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        mCertRoot.setVisibility(View.VISIBLE);
                        mListEmpty.setVisibility(View.GONE);
                        setCert(response.getBody().get(0));
                        mTvApply.setText("更新证书");
                        mOperaType = 2;
                        CertStatusUtil.getInstance().setCertVolid(0);
                    }

                    @Override
                    public void onError(String s) {
                        // For these four SDK codes the whole result is handled again, which
                        // repeats the key lookup with the same response instead of falling back to
                        // reissue.
                        if ("0X00500000".equals(s) || "0X00510000".equals(s) || "0X00520000".equals(s) || "0X00530000".equals(s)) {
                            doQueryCertResult(response);
                            return;
                        }
                        CertStatusUtil.getInstance().setCertVolid(3);

                        mCertRoot.setVisibility(View.GONE);
                        mListEmpty.setVisibility(View.VISIBLE);
                        mCertId = response.getBody().get(0).getCertId();
                        mTvApply.setText("补办证书");
                        mOperaType = 4;
                    }
                });
            }
        } else {
            toast(response.getResult_msg());
            mCertRoot.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the detail views from the certificate and the cached user. The expiry text needs
     * getCertNotafter to be a numeric string, since Long.parseLong throws otherwise. An expired
     * flag other than "1" or "0" leaves the stamp and the reset button as they were.
     */
    private void setCert(CertResponse.Cert cert) {
        this.mCert = cert;
        mTvName.setText(mUser.getUname());
        mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(mCert.getCertNotafter())));
        mTvIdCard.setText(mUser.getCardNo());
        mTvCertDn.setText(mCert.getCertIssuerDn());
        mTvCertSn.setText(mCert.getCertSn());
        if ("1".equals(mCert.getExpired())) {
            mImgExpire.setVisibility(View.VISIBLE);
            mTvReset.setVisibility(View.GONE);
        }
        if ("0".equals(mCert.getExpired())) {
            mImgExpire.setVisibility(View.GONE);
            if (UiConfigUtil.isResetPin()) {
                mTvReset.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can only be closed with its buttons; confirming goes on to the agreement or PIN step.
     */
    public void showRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_repeat, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            isCertAgreementV2();
        });
    }

    /**
     * Shown when the user declines or the storage request fails; it only closes, so nothing is
     * queried until the next resume.
     */
    private void onPermissionFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Dispatches the apply button by mOperaType. For an update, a null mCert or expired "1" renews
     * at once; otherwise updated "0" shows the validity dialog, and any other updated value renews
     * unless expired is "0", which shows the repeat dialog. Example: expired "0" and updated "1"
     * give the repeat dialog; expired "0" and updated "0" give the validity dialog.
     */
    public void doApplyOrChangeCert() {
        switch (mOperaType) {
            case 1://申请证书
                isCertAgreementV2();
                break;
            case 2://更新证书
                if (mCert != null && !"1".equals(mCert.getExpired())) {
                    if (mCert != null && !"0".equals(mCert.getUpdated())) {
                        if (mCert != null && !"0".equals(mCert.getExpired())) {
                            isCertAgreementV2();
                        } else{
                            showRepeatDialog();
                        }
                    } else {
                        showCertVolidDialog();
                    }
                } else {
                    isCertAgreementV2();
                }
                break;
            case 3:
                // PIN reset goes straight to its own screen with the shown certificate's id,
                // skipping the agreement and the keyboard; it reads mCert, so a certificate must
                // have been shown.
                CertResetPinActivity.start(mContext, mCert.getCertId());
                break;
            case 4:
                isCertAgreementV2();
                break;
            default:
                break;
        }

    }

    /**
     * Tells the user the certificate cannot be updated yet; it only closes and sends no request.
     */
    public void showCertVolidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_volid, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText("当前证书在有效期内，请到期前1个月再更新!");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Picks between the agreement screen and going straight to PIN entry. The label is the update
     * text only in mode 2 and the new-application text otherwise, reissue included. The type is 1
     * when the user already applied for a cloud certificate and 3 otherwise, which in
     * CertAgreeActivity shows one section or both.
     */
    private void isCertAgreementV2() {
        if (UiConfigUtil.isCertAgreementV2()) {
            CertAgreeActivity.start(mContext, mOperaType == 2 ? "证书更新" : "证书新办", mUser.isCloudCertApplyed() ? 1 : 3);
        } else {
            applyOrChangeCert();
        }
    }

    /**
     * On success the signing certificate, encryption certificate and encryption key are imported
     * under the raw user id, and then doCertOk("1") confirms with the server; an import failure
     * shows the SDK error text and stops.
     */
    @Override
    public void doApplyCertResult(ApplyCertResponse response) {
        if (response.isSuccess()) {
            String userName = mUser.getId();
            DunService.getInstance().importCertWithUsername(userName, response.getBody().getSignCert(),
                    SCCACertAlgType.SM2(), response.getBody().getEncCert(), response.getBody().getEncKey(), new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            mPresenter.doCertOk("1");
                        }

                        @Override
                        public void onError(String s) {
                            toast(ErrorUtil.getErrorMsg(s));
                        }
                    });
        } else {
            // When the server answers with this message, the device ID is saved and
            // Config.move2Local() runs before querying again, so the next key lookup uses the raw
            // user id.
            if ("证书有效期还充足，无法更新证书".equals(response.getResult_msg())) {
                SPUtil.put(Config.getDID(), DeviceUtil.getDeviceID());
                Config.move2Local();
                mPresenter.queryCert();
                return;
            }
            toast(response.getResult_msg());
        }
    }

    /**
     * Same import as doApplyCertResult for a reissued certificate, confirmed with "2" instead of
     * "1".
     */
    @Override
    public void doReplaceCertResult(ApplyCertResponse response) {
        if (response.isSuccess()) {
            String userName = mUser.getId();
            DunService.getInstance().importCertWithUsername(userName, response.getBody().getSignCert(),
                    SCCACertAlgType.SM2(), response.getBody().getEncCert(), response.getBody().getEncKey(), new CallBack() {
                        @Override
                        public void onSuccess(String s) {
                            mPresenter.doCertOk("2");
                        }

                        @Override
                        public void onError(String s) {
                            toast(ErrorUtil.getErrorMsg(s));
                        }
                    });
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * Last step after a successful import. It records the agreement when the V2 flow is on and
     * replaces each stored PIN (certificate, face, fingerprint) with mPinValue only where one was
     * already saved. It then stores the device ID and queries again, so the screen and mode
     * reflect the new certificate.
     */
    @Override
    public void doCertOkResult(BaseResponse response) {
        if (response.isSuccess()) {
            toast("操作成功");
            if (UiConfigUtil.isCertAgreementV2()) {
                mPresenter.doUpdateAgree(mResponse.getBody().getId(), mUser.getId(), mResponse.getBody().getCloudCertRecordId());
            }

            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getCertPin(), String.class))) {
                SPUtil.put(Config.getCertPin(), mPinValue);
            }

            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getFacePin(), String.class))) {
                SPUtil.put(Config.getFacePin(), mPinValue);
            }

            if (!TextUtils.isEmpty((String) SPUtil.get(Config.getFingerPin(), String.class))) {
                SPUtil.put(Config.getFingerPin(), mPinValue);
            }
            // Once a non-empty device ID is stored here, doQueryCertResult looks up the key under
            // the raw user id.
            SPUtil.put(Config.getDID(), DeviceUtil.getDeviceID());
            Config.move2Local();
            mPresenter.queryCert();
        } else {
            toast(response.getResult_msg());
        }

    }

    /**
     * Explains why storage access is needed before asking for it; declining shows the failure
     * dialog, and granting queries the certificate at once.
     */
    private void showPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        ((TextView) view.findViewById(R.id.dialog_tv_content)).setText(getString(R.string.main_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(getActivity()).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        if (allGranted) {
                            mPresenter.queryCert();
                            return;
                        }
                        onPermissionFailed();
                    });
        });
    }

    /**
     * Receives CertAgreeActivity's result without checking requestCode. -1086 is what that screen
     * returns on back. RESULT_OK carries the saved agreement under "response", kept for
     * doCertOkResult before PIN entry starts. Any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1086) {
            toast("用户取消");
            return;
        }
        if (resultCode == RESULT_OK) {
            mResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            applyOrChangeCert();
        }
    }

    /**
     * Opens the PIN keyboard and uses the entered PIN to make an SM2 CSR under the raw user id.
     * The presenter then gets it as a new application (flag false), an update (flag true) or, in
     * mode 4, a reissue of mCertId. Each request carries a fresh random UUID, and mode 3 has no
     * case because the reset path never opens this keyboard.
     */
    private void applyOrChangeCert() {
        SccaKeyBoard.create(mContext)
                .setOutSideClick(true)
                .setHidden(true)
                .setTitle("请输入证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String s) {
                        mPinValue = s;
                        String userName = mUser.getId();
                        switch (mOperaType) {
                            case 1:
                                // Loading is shown before the SDK call; the CSR error path
                                // dismisses it here, while success leaves it to the request that
                                // follows.
                                showLoading(false, "");
                                DunService.getInstance()
                                        .getP10CsrWithUsername(userName, SCCACertAlgType.SM2(), mPinValue,
                                                "SCCA", "123456", mUser.getCellphone(), "applicant@mail.example", new CallBack() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        mPresenter.applyCert("1", s, userName, false, UUID.randomUUID().toString());
                                                    }

                                                    @Override
                                                    public void onError(String s) {
                                                        toast(ErrorUtil.getErrorMsg(s));
                                                        dissLoading();
                                                    }
                                                });
                                break;
                            case 2:
                                showLoading(false, "");
                                DunService.getInstance()
                                        .getP10CsrWithUsername(userName, SCCACertAlgType.SM2(), mPinValue,
                                                "SCCA", "123456", mUser.getCellphone(), "123456@qq.com", new CallBack() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        mPresenter.applyCert("1", s, userName, true, UUID.randomUUID().toString());
                                                    }

                                                    @Override
                                                    public void onError(String s) {
                                                        toast(ErrorUtil.getErrorMsg(s));
                                                        dissLoading();
                                                    }
                                                });
                                break;
                            case 4:
                                showLoading(false, "");
                                DunService.getInstance()
                                        .getP10CsrWithUsername(userName, SCCACertAlgType.SM2(), mPinValue,
                                                "SCCA", "123456", mUser.getCellphone(), "123456@qq.com", new CallBack() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        mPresenter.replaceCert(mCertId, "1", s, userName, UUID.randomUUID().toString());
                                                    }

                                                    @Override
                                                    public void onError(String s) {
                                                        toast(ErrorUtil.getErrorMsg(s));
                                                        dissLoading();
                                                    }
                                                });
                                break;
                        }
                    }

                    @Override
                    public void finish() {
                        // Closing the keyboard without a PIN only shows a toast and leaves
                        // mOperaType and mPinValue as they were.
                        toast("用户取消");
                    }
                }).build().show();
    }
}
