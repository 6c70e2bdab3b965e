/*
 * Shows the signing-management menu with four rows: auto-sign authorization, face, fingerprint and
 * statistics. The auto-sign row's text depends on the mode. In the standard cloud-certificate mode
 * it comes from the passwordless-auth status query; in the transitional mode it comes from the
 * auto-sign flag query. The presenter answers each request through the matching *Result callback.
 * Tapping auto-sign in standard mode runs a chain: certificate status check, then auth status
 * check, then auth URL fetch, which finally opens MobileShieldUIKit. The face and fingerprint rows
 * both read the same stored BiometricNonce record.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.OperaItem;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IManageContract;
import com.torromex.nurse.mvp.presenter.ManagePresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.service.BatchSignService;
import com.torromex.nurse.util.FingerUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.yc.statusbar.bar.StateAppBar;

public class ManageActivity extends MVPActivity<ManagePresenter> implements IManageContract.IManageView {

    private OperaItem mAutoSign;
    private OperaItem mFaceOpera;
    private OperaItem mFingerOpera;
    private OperaItem mStatisticsOpera;
    private TextView mTvAutoTips;
    // 过渡期 是否显示已授权
    private boolean isShowAutoTips = true;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ManagePresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("签署管理");
        mAutoSign = findView(R.id.manage_opera_auto);
        mFaceOpera = findView(R.id.manage_opera_face);
        mFingerOpera = findView(R.id.manage_opera_finger);
        mStatisticsOpera = findView(R.id.manage_opera_statistics);
        mTvAutoTips = findView(R.id.manage_tv_tips);
        // The fingerprint row's visibility is only set here when face is unsupported. With face
        // support it is left as the layout sets it, and no toast is shown.
        boolean leastSupport = FaceHelper.getInstance().isSupport();
        mFaceOpera.setVisibility(leastSupport ? View.VISIBLE : View.GONE);
        if (!leastSupport) {
            int level = FingerUtil.checkSupport(mContext);
            // Levels 3 and 4 still show the row; only levels 1 and 2 hide it and toast. Any other
            // value leaves the visibility unchanged.
            switch (level) {
                case 0:// 不受影响
                case 3:// 未设置指纹
                case 4:// 无指纹权限
                    mFingerOpera.setVisibility(View.VISIBLE);
                    break;
                case 1:// 系统版本太低
                    mFingerOpera.setVisibility(View.GONE);
                    toast("您的系统版本过低，不支持指纹功能");
                    break;
                case 2:// 无指纹功能
                    mFingerOpera.setVisibility(View.GONE);
                    toast("您的手机不支持指纹功能");
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // 标准版且开启云证书时查询用户证书状态
        if (UiConfigUtil.isCertNewStandard() && UiConfigUtil.isCertNewStandardCloudCert()) {
            mPresenter.fetchUserCertStatus1();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UiConfigUtil.isCertNewStandard()) {
            // Preset before the async query so that a failed query leaves the row at 未授权. The
            // queryCcPwdAuthStatus callback overwrites it only on success.
            mAutoSign.setContent("未授权");
            //标准版  云证书开关
            if (UiConfigUtil.isCertNewStandardCloudCert()) {
                mPresenter.queryCcPwdAuthStatus();
            } else {
                //暂不支持
                toast(getString(R.string.isCertNewStandardCloudCert));
            }
        }
        // Runs in every mode. In standard mode the result only drives the tip's visibility,
        // because the row text is left to the passwordless-auth query.
        if (UiConfigUtil.isAutoSignV2()) {
            mPresenter.isAutoSignV2();
        } else {
            mPresenter.isAutoSign();
        }
        // Face counts as on only when the stored record has both a non-empty nonce and a non-empty
        // phone. Any exception while reading shows 未开启.
        try {
            if (FaceHelper.getInstance().isSupport()) {
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                if (nonce != null && !TextUtils.isEmpty(nonce.getNonce()) && !TextUtils.isEmpty(nonce.getPhone())) {
                    mFaceOpera.setContent("已开启");
                } else {
                    mFaceOpera.setContent("未开启");
                }
            }
        } catch (Exception e) {
            mFaceOpera.setContent("未开启");
        }
        try {
            // Fingerprint is shown as on only when checkSupport returns 0 and the same free-nonce
            // record as face is complete. Every other level shows 未开启.
            int level = FingerUtil.checkSupport(mContext);
            if (level == 0) {
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                if (nonce != null && !TextUtils.isEmpty(nonce.getNonce()) && !TextUtils.isEmpty(nonce.getPhone())) {
                    mFingerOpera.setContent("已开启");
                } else {
                    mFingerOpera.setContent("未开启");
                }
            } else {
                mFingerOpera.setContent("未开启");
            }
        } catch (Exception e) {
            mFingerOpera.setContent("未开启");
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        mAutoSign.setOnContentClickListener(() -> {
            // Auto-sign settings are blocked while the static BatchSignService.isSigning flag is
            // set.
            if (BatchSignService.isSigning) {
                toast(getString(R.string.batch_sign));
                return;
            }
            if (UiConfigUtil.isCertNewStandard()) {
                //标准版  云证书开关
                if (UiConfigUtil.isCertNewStandardCloudCert()) {
                    mPresenter.fetchUserCertStatus();
                } else {
                    //暂不支持
                    toast(getString(R.string.isCertNewStandardCloudCert));
                }
                // The return keeps standard mode from also opening AutoSignActivity; only the
                // transitional mode navigates there directly.
                return;
            }
            skip(AutoSignActivity.class);
        });
        mFaceOpera.setOnContentClickListener(() -> skip(FaceActivity.class));
        mFingerOpera.setOnContentClickListener(() -> skip(FingerActivity.class));
        mStatisticsOpera.setOnContentClickListener(() -> skip(StatisticsActivity.class));
    }

    @Override
    public void isAutoSignResult(BooleanResponse response) {
        if (response.isSuccess()) {
            //过渡版显示自动签名授权状态
            if (!UiConfigUtil.isCertNewStandard()) {
                mAutoSign.setContent(response.isBody() ? "已授权" : "未授权");
            }
            //标准版显示自动签署提示
            mTvAutoTips.setVisibility(UiConfigUtil.isCertNewStandard() && isShowAutoTips ? response.isBody() ? View.VISIBLE : View.GONE : View.GONE);
        } else {
            if (!UiConfigUtil.isCertNewStandard()) {
                mAutoSign.setContent("未授权");
            }
        }
    }

    @Override
    public void isAutoSignV2Result(AutoSignResponse response) {
        if (response.isSuccess()) {
            // Same logic as isAutoSignResult, with the flag taken from the V2 body's enable field.
            boolean b = response.getBody().isEnable();
            //过渡版显示自动签名授权状态
            if (!UiConfigUtil.isCertNewStandard()) {
                mAutoSign.setContent(b ? "已授权" : "未授权");
            }
            //标准版显示自动签署提示
            mTvAutoTips.setVisibility(UiConfigUtil.isCertNewStandard() && isShowAutoTips ? b ? View.VISIBLE : View.GONE : View.GONE);
        } else {
            if (!UiConfigUtil.isCertNewStandard()) {
                mAutoSign.setContent("未授权");
            }
        }
    }


    /**
     * 查询用户证书状态，判断是否有证书和证书是否新标
     */
    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // Reached from the auto-sign row tap. Only a new-standard cloud certificate continues to
        // the auth-status query; both a missing certificate and an old-standard one show the same
        // apply dialog.
        if (response.isSuccess()) {
            boolean hasCloudCert = response.getBody().isHasCloudCert();//是否证书
            if (hasCloudCert) {
                boolean newCloudCert = response.getBody().isNewCloudCert();//是否新标
                if (newCloudCert) {
                    //查询授权状态
                    mPresenter.queryCcPwdAuthStatus1();
                } else {
                    //弹出不能签并开启的框
                    showNoCertDialog();
                }
            } else {
                //弹出证书申请的提示框
                showNoCertDialog();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 有新标证书则不显示提示
     */
    @Override
    public void fetchUserCertStatusResult1(UserCertStatusResponse response) {
        // Reached from initData. Only a new-standard certificate changes state: it hides the tip
        // now and clears isShowAutoTips, so later auto-sign results cannot show it again.
        if (response.isSuccess()) {
            boolean hasCloudCert = response.getBody().isHasCloudCert();//是否证书
            if (hasCloudCert) {
                boolean newCloudCert = response.getBody().isNewCloudCert();//是否新标
                if (newCloudCert) {
                    //有新标证书则不显示提示
                    isShowAutoTips = false;
                    mTvAutoTips.setVisibility(View.GONE);
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    private void showNoCertDialog() {
        // Non-cancelable, so neither back press nor an outside touch dismisses the dialog.
        CertApplyDialog dialog = CertApplyDialog.newInstance(2);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }


    /**
     * 获取云证书密码免密鉴权链接
     */
    @Override
    public void getCcPwdAuthUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            String url = response.getBody().getUrl();//url为返回的链接
            // Hands the server-issued link to MobileShieldUIKit, which ends the tap chain.
            MobileShieldUIKit.getInstance().start(url);
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 查询用户当前密码免密鉴权是否开启。
     */
    @Override
    public void queryCcPwdAuthStatus(AuthStatusResponse response) {
        if (response.isSuccess()) {
            // Sets the standard-mode row text that onResume preset to 未授权.
            mAutoSign.setContent(response.getBody().isPasswordlessAuthEnabled() ? "已授权" : "未授权");
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 是否开启自动签成功，未开启并且支持扫码 显示提示
     */
    @Override
    public void queryCcPwdAuthStatus1(AuthStatusResponse response) {
        // The URL is fetched when auth is already enabled, or when it is disabled and scan-QR
        // auto-sign is off. Only the case of disabled with scan-QR open stops with a toast.
        if (response.isSuccess()) {
            if (response.getBody().isPasswordlessAuthEnabled()) {
                mPresenter.getCcPwdAuthUrl();
                return;
            } else {
                //暂不支持的提示 自动开启扫码场景下不让用户个人申请；
                if (UiConfigUtil.isAutoSignV1ScanQROpen()) {
                    toast("暂不支持用户个人手动开启自动签署");
                    return;
                }
            }
            mPresenter.getCcPwdAuthUrl();
        } else {
            toast(response.getResult_msg());
        }
    }


    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_manage;
    }

}
