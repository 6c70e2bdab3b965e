/*
 * Binds each certificate record to a list row that shows the subject CN, the issuer O, the expiry
 * date, the number and a validity icon, and wires three row actions through the hosting
 * CertificateActivity and DunService. The update action chains three asynchronous calls: renew,
 * import, then detail lookup. It then pushes the rebuilt record back into the list through
 * updateOrAddCert. Two flags set from outside decide whether the change-PIN and update actions
 * appear. updateCert and updateOrAddCert both scan the list inherited from BaseAdapter, but they
 * match on different keys.
 */
package cn.com.torromex.mobile.shield.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.R;
import cn.com.torromex.mobile.shield.sdk.base.BaseAdapter;
import cn.com.torromex.mobile.shield.sdk.base.BaseViewHolder;
import cn.com.torromex.mobile.shield.sdk.entity.CACertDetailInfo;
import cn.com.torromex.mobile.shield.sdk.entity.CertResult;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.interfaces.SccaCallBack;
import cn.com.torromex.mobile.shield.sdk.ui.CertificateActivity;
import cn.com.torromex.mobile.shield.sdk.utils.CertValid;
import cn.com.torromex.mobile.shield.sdk.utils.LogUtils;
import cn.com.torromex.mobile.shield.sdk.utils.TimeUtil;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

public class CertificateAdapter extends BaseAdapter<CACertDetailInfo, CertificateAdapter.CertificateHolder> {

    /**
     * Read on every convert call, so a new value reaches rows bound after the change, while rows
     * already on screen keep their old visibility until they are rebound.
     */
    private boolean isShowChangePin;

    /**
     * Controls the update action in the same way isShowChangePin controls the change-PIN action.
     */
    private boolean isShowUpdate;

    public CertificateAdapter(Context mContext) {
        super(mContext);
    }

    public void setShowUpdate(boolean isShowUpdate) {
        this.isShowUpdate = isShowUpdate;
    }

    public void setShowChangePin(boolean isShowChangePin) {
        this.isShowChangePin = isShowChangePin;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_certificate;
    }

    @Override
    public CertificateHolder bindHoler(int viewType, View view) {
        return new CertificateHolder(viewType, view);
    }

    @Override
    protected void convert(CertificateHolder holder, int pos, CACertDetailInfo data) {
        // Listeners are replaced on every bind, so a recycled row always acts on the record it
        // currently shows.
        holder.mTvCheck.setOnClickListener(v -> {
            ((CertificateActivity) mContext).showCertNoDialog(data.getCertNo());
        });
        holder.mTvChange.setVisibility(isShowChangePin ? View.VISIBLE : View.GONE);
        holder.mTvChange.setOnClickListener(v -> {
            // The dialog callback's b decides the path. True sends the old and new PIN to
            // DunService.changePin for this row's user name with SM2, and false only toasts msg.
            if (mContext instanceof CertificateActivity) {
                ((CertificateActivity) mContext).showChangeDialog((b, msg, oldPin, newPin) -> {
                    if (b) {
                        DunService.getInstance().changePin(data.getUserName(), SCCACertAlgType.SM2(), oldPin, newPin, new CallBack() {
                            @Override
                            public void onSuccess(String image) {
                                toast("修改成功");
                            }

                            @Override
                            public void onError(String msg) {
                                toast(msg);
                            }
                        });
                    } else {
                        toast(msg);
                    }
                });
            }
        });
        holder.mTvUpdate.setVisibility(isShowUpdate ? View.VISIBLE : View.GONE);
        holder.mTvUpdate.setOnClickListener(v -> {
            // Runs only when the host is CertificateActivity, because the renewal call needs an
            // Activity. On success the returned sign certificate, encryption certificate and
            // encryption private key are imported under the returned user name, and then the
            // detail is reloaded. Each stage's failure toasts and logs its message and ends the
            // chain.
            if (mContext instanceof CertificateActivity) {
                DunService.getInstance().updateCertWithController((Activity) mContext, data.getCertNo(), new SccaCallBack<CertResult>() {
                    @Override
                    public void onSuccess(CertResult result) {
                        //调用SDK中存证书的接口
                        DunService.getInstance().importCertWithUsername(result.getUsername(), result.getCaCertInfo().getSignCert(), SCCACertAlgType.SM2(),
                                result.getCaCertInfo().getEncCert(), result.getCaCertInfo().getEncPrivateKey(), new CallBack() {
                                    @Override
                                    public void onSuccess(String image) {
                                        toast("更新成功");
                                        // The success toast appears as soon as import succeeds,
                                        // before the detail lookup, so a later lookup failure
                                        // shows a second toast and leaves the row unchanged.
                                        DunService.getInstance().getCertInfoDetailWithUsername(result.getUsername(),
                                                SCCACertAlgType.SM2(), new ICertListReturnListener() {
                                                    @Override
                                                    public void onSuccess(CertBaseDataBean t) {
                                                        // Rebuilds the row from the stored certificate. The
                                                        // validity fields are stored as the decimal text of
                                                        // TimeUtil.getData's result, because convert reads
                                                        // them back with Long.parseLong.
                                                        CACertDetailInfo info = new CACertDetailInfo();
                                                        info.setCertIssuerDn(t.cert.issuer);
                                                        info.setCertNo(t.cert.seriealNum);
                                                        info.setCertNotbefore(String.valueOf(TimeUtil.getData(t.cert.from, "yyyy-MM-dd HH:mm:ss")));
                                                        info.setCertNotafter(String.valueOf(TimeUtil.getData(t.cert.to, "yyyy-MM-dd HH:mm:ss")));
                                                        info.setUserName(result.getUsername());
                                                        info.setCertCn(t.cert.user);
                                                        // Matched by user name rather than certificate
                                                        // number. The user's row is therefore replaced even
                                                        // when the renewed certificate carries a different
                                                        // number, and a new row is appended if the user has
                                                        // none.
                                                        updateOrAddCert(info);
                                                    }

                                                    @Override
                                                    public void onError(String str) {
                                                        toast(str);
                                                        LogUtils.warn(str);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        toast(msg);
                                        LogUtils.warn(msg);
                                    }
                                });
                    }

                    @Override
                    public void onError(String msg) {
                        toast(msg);
                        LogUtils.warn(msg);
                    }
                });
            }
        });
        // Subject and issuer are shown as single attribute values taken out of the DN strings by
        // getShowCn and getShowIssuerDn.
        holder.mTvCertCn.setText(getShowCn(data.getCertCn()));
        holder.mTvCertIssuerDn.setText(getShowIssuerDn(data.getCertIssuerDn()));
        // getCertNotafter must hold a numeric string, otherwise Long.parseLong throws
        // NumberFormatException during binding; getCertNotbefore has the same requirement below.
        holder.mTvValid.setText(TimeUtil.getTime("yyyy年MM月dd日", Long.parseLong(data.getCertNotafter())));
        holder.mTvNo.setText(data.getCertNo());
        //证书显示
        CertValid certValid = new CertValid(Long.parseLong(data.getCertNotbefore()), Long.parseLong(data.getCertNotafter()));
        // There are three states. Not valid shows the overdue icon, valid with isVolidAfter30Day
        // true shows the update icon, and any other case hides the icon. Setting GONE explicitly
        // matters because a recycled row may still show the icon from its previous record.
        if (!certValid.isVolid()) {
            holder.mImgValid.setVisibility(View.VISIBLE);
            holder.mImgValid.setImageResource(R.mipmap.ic_certificate_overdue);
        } else if (certValid.isVolidAfter30Day()) {
            holder.mImgValid.setVisibility(View.VISIBLE);
            holder.mImgValid.setImageResource(R.mipmap.ic_certificate_update);
        } else {
            holder.mImgValid.setVisibility(View.GONE);
        }
    }

    /**
     * 更新证书
     */
    public void updateCert(CACertDetailInfo info) {
        // Matching is by certificate number, and the last match wins. With no match no row is
        // changed.
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCertNo().equals(info.getCertNo())) {
                pos = i;
            }
        }
        if (pos > -1) {
            notifyItemChanged(info, pos);
        }
    }

    /**
     * 更新或者添加证书
     */
    public void updateOrAddCert(CACertDetailInfo info) {
        // Uses the same last-match-wins scan as updateCert but keys on user name. With no match,
        // the record is appended through addData rather than dropped.
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUserName().equals(info.getUserName())) {
                pos = i;
            }
        }
        if (pos > -1) {
            LogUtils.info("更新证书");
            notifyItemChanged(info, pos);
        } else {
            LogUtils.info("补办证书");
            addData(info);
        }
    }

    /**
     * Shows a long toast on the adapter's context; every callback in convert reports through it.
     */
    final void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Caches the row views by their ids in adapter_certificate, so convert sets text and listeners
     * without searching the view tree on each bind.
     */
    public class CertificateHolder extends BaseViewHolder {

        private ImageView mImgValid;

        private TextView mTvCertCn;

        private TextView mTvCertIssuerDn;

        private TextView mTvValid;

        private TextView mTvNo;

        private TextView mTvCheck;

        private LinearLayout mLlOpera;

        private TextView mTvUpdate;

        private TextView mTvChange;

        public CertificateHolder(int viewType, View view) {
            super(viewType, view);
        }

        @Override
        protected void initView(int viewType, View view) {
            mImgValid = (ImageView) view.findViewById(R.id.adapter_certificate_img_validity);
            mTvCertCn = (TextView) view.findViewById(R.id.adapter_certificate_tv_title);
            mTvCertIssuerDn = (TextView) view.findViewById(R.id.adapter_certificate_tv_name);
            mTvValid = (TextView) view.findViewById(R.id.adapter_certificate_tv_validity);
            mTvNo = (TextView) view.findViewById(R.id.adapter_certificate_tv_no);
            mTvCheck = (TextView) view.findViewById(R.id.adapter_certificate_btn_check);
            mLlOpera = (LinearLayout) view.findViewById(R.id.adapter_certificate_ll_opera);
            mTvUpdate = (TextView) view.findViewById(R.id.adapter_certificate_btn_update);
            mTvChange = (TextView) view.findViewById(R.id.adapter_certificate_btn_change);
        }
    }

    /**
     * Splits the DN on commas and returns the first part containing CN= with that prefix removed,
     * e.g. CN=user01,O=Example gives user01. A DN without any comma yields an empty string, and so
     * does a null DN, because the exception is caught.
     */
    private String getShowCn(String str) {
        try {
            if (str.contains(",")) {
                String[] t = str.split(",");
                for (String item : t) {
                    if (item.contains("CN=")) {
                        return item.replace("CN=", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same scan as getShowCn, but for the O= part: CN=user01,O=Example gives Example. With
     * CN=user01, O=Example the part is a space followed by O=Example, so the result keeps that
     * leading space.
     */
    private String getShowIssuerDn(String str) {
        try {
            if (str.contains(",")) {
                String[] t = str.split(",");
                for (String item : t) {
                    if (item.contains("O=")) {
                        return item.replace("O=", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
