/*
 * Shows the user's cloud certificate and lets them apply for a new one. The presenter queries on
 * start and on pull-to-refresh; the result shows either the first certificate's panel or an empty
 * view. The apply button is blocked while the current certificate does not allow update. Otherwise
 * it opens the agreement screen in mode 2, and a RESULT_OK from it triggers applyCloudCert. A
 * successful application updates the agreement with the new serial and queries again.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.CloudCertResponse;
import com.torromex.nurse.mvp.contract.ICloudCertContract;
import com.torromex.nurse.mvp.presenter.CloudCertPresenter;
import cn.com.torromex.util.TimeUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class CloudCertActivity extends MVPActivity<CloudCertPresenter> implements ICloudCertContract.ICloudCertView {
    private SmartRefreshLayout mRefresh;
    private View mListEmpty;
    private View mCertRoot;
    private TextView mTvName;
    private TextView mTvIdCard;
    private TextView mTvVolid;
    private TextView mTvCertDn;
    private TextView mTvCertSn;
    private User mUser;
    private CertAgreeResponse mResponse;

    /**
     * This stays null until a query returns a non-empty list; while it is null the apply button
     * goes straight to the agreement screen.
     */
    private CloudCertResponse.CloudCert mCert;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CloudCertPresenter(this);
        mUser = SPUtil.get("USER", User.class);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cloud_cert;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("其他证书");
        mRefresh = findView(R.id.cloud_cert_smart_refresh);
        // Pull-to-refresh re-runs the query; load-more is off because only one certificate is
        // shown.
        mRefresh.setEnableRefresh(true);
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(refreshLayout -> mPresenter.queryCloudCert());
        mListEmpty = findView(R.id.list_empty_root);
        mCertRoot = findView(R.id.cloud_cert_root);
        mTvName = findView(R.id.cloud_cert_tv_name);
        mTvIdCard = findView(R.id.cloud_cert_tv_idcard);
        mTvVolid = findView(R.id.cloud_cert_tv_volid);
        mTvCertDn = findView(R.id.cloud_cert_tv_certIssuerDn);
        mTvCertSn = findView(R.id.cloud_cert_tv_certSn);

    }

    @Override
    protected void initData() {
        mPresenter.queryCloudCert();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.cloud_cert_apply).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // The dialog blocks only when a certificate exists and does not allow update; with
                // no certificate, applying is always allowed.
                if (null != mCert && !mCert.isEnableUpdate()) {
                    showCertVolidDialog();
                    return;
                }
                CertAgreeActivity.start(mContext, "证书新办", 2);
            }
        });
    }

    public void showCertVolidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_volid, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("当前证书在有效期内，请到期前1个月再更新!");
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void doQueryCloudCertResult(CloudCertResponse response) {
        // The spinner is stopped before any branch so it ends on every response; onError does the
        // same for failed requests.
        mRefresh.finishRefresh();
        if (response.isSuccess()) {
            List<CloudCertResponse.CloudCert> certList = response.getBody();
            if (certList != null && !certList.isEmpty()) {
                mCertRoot.setVisibility(View.VISIBLE);
                mListEmpty.setVisibility(View.GONE);
                // Only the first certificate in the list is shown and used for the apply check.
                mCert = certList.get(0);
                setCert();
            } else {
                mCertRoot.setVisibility(View.GONE);
                mListEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure mCert is not cleared, so an earlier certificate still governs the apply
            // check.
            mCertRoot.setVisibility(View.GONE);
            mListEmpty.setVisibility(View.VISIBLE);
            toast(response.getResult_msg());
        }
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        mRefresh.finishRefresh();
    }

    private void setCert() {
        // Name and ID number come from the stored user record, not from the certificate.
        mTvName.setText(mUser.getUname());
        mTvIdCard.setText(mUser.getCardNo());
        // notAfter is a numeric string parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException, and then formatted as yyyy-MM-dd HH:mm:ss.
        mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(mCert.getNotAfter())));
        mTvCertDn.setText(mCert.getIssuerDn());
        mTvCertSn.setText(mCert.getSn());
    }

    @Override
    public void doApplyCloudCertResult(ApplyCertResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // mResponse was set in onActivityResult before applyCloudCert, so the agreement update
            // can pair it with the new certificate's serial. The follow-up query shows the new
            // certificate.
            mPresenter.doUpdateAgree(mResponse.getBody().getId(), response.getBody().getSn(), mResponse.getBody().getCloudCertRecordId());
            mPresenter.queryCloudCert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same contract as the agreement result in the reset screen: -1086 only shows a toast, and
        // RESULT_OK carries the response under "response" before the application starts.
        if (resultCode == -1086) {
            toast("用户取消");
        } else if (resultCode == RESULT_OK) {
            mResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            mPresenter.applyCloudCert();
        }
    }
}
