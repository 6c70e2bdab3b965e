/*
 * Screen that grants another colleague the right to sign for the current user for a chosen period.
 * initData loads the agreement text and the list of possible grantees, and two bottom dialogs fill
 * mSelectUser and mSelectTime. doAddAuth validates the choices and fixes mDeadline, then takes one
 * of two paths. On the old-standard path, the user enters a PIN, the agreement text is P7-signed
 * locally and submitted. On the new-standard path, a certificate check leads to a signing-URL
 * request and a web signing page, and the result is queried in onResume. Both paths end by
 * broadcasting a refresh and finishing.
 */
package com.torromex.nurse.mvp.ui.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.AuthAddUserAdapter;
import com.torromex.nurse.adapter.AutoSignDataAdapter;
import com.torromex.nurse.entity.AutoSignData;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.AuthAddUserResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IAuthAddContract;
import com.torromex.nurse.mvp.presenter.AuthAddPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.mvp.ui.fragment.AuthFragment;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 发起授权：选择被授权的同事和授权期限，同意代签授权协议后签名授权。
 * 旧标准用本地证书对协议内容做P7签名后提交；新标准打开H5签名页，由服务端完成授权
 */
public class AuthAddActivity extends MVPActivity<AuthAddPresenter> implements IAuthAddContract.IAuthAddView {
    /**
     * 代签授权协议类型
     */
    private static final String PROTOCOL_TYPE = "10";
    /**
     * 新标准H5签名的场景类型（发起授权），取签名链接和查询签名结果须一致
     */
    private static final int ENV_TYPE = 8;

    private TextView mTvUser, mTvTime, mTvProtoTitle, mTvProtoContent;
    private CheckBox mCbProto;

    /**
     * Stays null until the first successful list response. Each successful response rebuilds it,
     * leaving out the signed-in user.
     */
    private List<AuthAddUserResponse.AuthAddUser> mUserList;
    private AuthAddUserResponse.AuthAddUser mSelectUser;//被授权人
    /**
     * Fixed period options built in initView. authDays is passed to TimeUtil.getAfterData to
     * derive mDeadline.
     */
    private final List<AutoSignData> mTimeList = new ArrayList<>();
    private AutoSignData mSelectTime;//授权期限
    private String mDeadline;//截止时间 yyyy-MM-dd HH:mm:ss
    private String mContent;//协议内容，旧标准签名原文
    /**
     * Set when the web signing page is opened and cleared in onResume, so the result is queried
     * once for each launch of that page.
     */
    private boolean isH5Sign = false;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auth_add;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AuthAddPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("发起授权");
        mTvUser = findView(R.id.auth_add_tv_user);
        mTvTime = findView(R.id.auth_add_tv_time);
        mTvProtoTitle = findView(R.id.auth_add_tv_proto_title);
        mTvProtoContent = findView(R.id.auth_add_tv_proto_content);
        mCbProto = findView(R.id.auth_add_check_proto);

        // The order of these entries is the order shown in the period dialog.
        mTimeList.add(AutoSignData.builder().authDays(1).key("一天").build());
        mTimeList.add(AutoSignData.builder().authDays(3).key("三天").build());
        mTimeList.add(AutoSignData.builder().authDays(7).key("一周").build());
        mTimeList.add(AutoSignData.builder().authDays(30).key("一个月").build());
    }

    @Override
    protected void initData() {
        // Both requests are sent at start. The agreement text is needed for old-standard signing,
        // and the user list is needed for the picker.
        mPresenter.getNurseProtocol(PROTOCOL_TYPE);
        mPresenter.getAuthUserList();
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvUser.setOnClickListener(v -> {
            // A missing or empty list triggers a refetch, so a later tap can open the dialog once
            // data has arrived.
            if (mUserList == null || mUserList.isEmpty()) {
                toast("暂无可授权的人员");
                mPresenter.getAuthUserList();
                return;
            }
            showUserDialog();
        });
        mTvTime.setOnClickListener(v -> showTimeDialog());
        findView(R.id.auth_add_tv_submit).setOnClickListener(v -> doAddAuth());
    }

    private void showUserDialog() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_auth_user, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window is styled after show() as a full-width bottom sheet with a white background.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialogView.findViewById(R.id.dialog_auth_user_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_auth_user_lv);
        AuthAddUserAdapter adapter = new AuthAddUserAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setData(mUserList);
        adapter.setOnItemClickListener((itemView, position, data) -> {
            dialog.dismiss();
            mSelectUser = data;
            // The label shows the name, then the staff number in full-width parentheses, so a user
            // numbered 1001 appears as Name（1001）.
            mTvUser.setText(String.format("%s（%s）", data.getUname(), data.getNo()));
        });
    }

    private void showTimeDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        // Same bottom-sheet layout as the user dialog, but with a transparent window background.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.dialog_list_lv);
        AutoSignDataAdapter adapter = new AutoSignDataAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setData(mTimeList);
        adapter.setOnItemClickListener((holder, position, data) -> {
            dialog.dismiss();
            mSelectTime = data;
            mTvTime.setText(data.getKey());
        });
    }

    /**
     * Checks run in order: grantee, period, agreement checkbox. The deadline is then fixed, and
     * the flow branches on the certificate standard.
     */
    private void doAddAuth() {
        if (mSelectUser == null) {
            toast("请选择被授权人");
            return;
        }
        if (mSelectTime == null) {
            toast("请选择授权期限");
            return;
        }
        if (!mCbProto.isChecked()) {
            toast("请阅读并同意相关协议");
            return;
        }
        // 截止时间从点击授权时算起
        mDeadline = TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", TimeUtil.getAfterData(mSelectTime.getAuthDays()));
        if (UiConfigUtil.isCertNewStandard()) {
            // 先查询证书绑定情况，有新标准证书才打开H5签名页
            mPresenter.fetchUserCertStatus();
            return;
        }
        // The old standard signs mContent itself, so without the agreement text there is nothing
        // to sign. The agreement is requested again so a later tap can succeed.
        if (TextUtils.isEmpty(mContent)) {
            toast("获取协议内容失败,无法授权");
            mPresenter.getNurseProtocol(PROTOCOL_TYPE);
            return;
        }
        // When the certificate check fails, this method returns without showing any toast of its
        // own.
        if (!CertStatusUtil.getInstance().isVolid(mContext)) {
            return;
        }
        // The keyboard collects the certificate PIN and is configured with stored values for the
        // default, fingerprint and face options. result receives the entered PIN.
        SccaKeyBoard.create(mContext)
                .setOutSideClick(true)
                .setTitle("请输入证书密码")
                .setHidden(true)
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pwd) {
                        // Loading is shown before signing and dismissed in both the success and
                        // the error callback.
                        showLoading(false, "");
                        User user = SPUtil.get("USER", User.class);
                        // The user id goes through EncryptUtil.encryUserName only when the value
                        // stored under Config.getDID() and Config.getLDID() are both empty.
                        // Otherwise the raw id is used.
                        String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())
                                ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                        // 对协议原文做P7签名，原文与签名一起提交
                        DunService.getInstance().signPkcs7WithUserName(username, SCCACertAlgType.SM2(), mContent, pwd, new CallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dissLoading();
                                // Submits the same text that was signed, together with the
                                // deadline, the grantee's staff number and the P7 signature.
                                mPresenter.doAddAuth(mContent, mDeadline, mSelectUser.getNo(), result);
                            }

                            @Override
                            public void onError(String errorCode) {
                                dissLoading();
                                // One specific error code gets its own wrong-password message.
                                // Every other code is turned into text by ErrorUtil.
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
                        toast("用户取消");
                    }
                })
                .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                .build()
                .show();
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess() && response.getBody() != null) {
            mContent = response.getBody().getProtocolContent();
            if (!TextUtils.isEmpty(response.getBody().getName())) {
                mTvProtoTitle.setText(String.format("《%s》", response.getBody().getName()));
            }
            mTvProtoContent.setText(TextUtils.isEmpty(mContent) ? "" : Html.fromHtml(mContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getAuthUserListResult(AuthAddUserResponse response) {
        if (response.isSuccess()) {
            // 不能授权给自己
            User user = SPUtil.get("USER", User.class);
            mUserList = new ArrayList<>();
            if (response.getBody() != null) {
                for (AuthAddUserResponse.AuthAddUser item : response.getBody()) {
                    if (user == null || !TextUtils.equals(user.getNo(), item.getNo())) {
                        mUserList.add(item);
                    }
                }
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doAddAuthResult(BooleanResponse response) {
        // The server message is shown on both success and failure.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            sendBroadcast();
            finish();
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        if (response.isSuccess()) {
            if (response.getBody().isHasCert() && response.getBody().isNewCert()) {
                // mSelectUser and mDeadline were both set in doAddAuth before the certificate
                // query was sent.
                mPresenter.getCertSignUrl(ENV_TYPE, mSelectUser.getNo(), mDeadline);
            } else {
                showNoCertDialog();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    private void showNoCertDialog() {
        CertApplyDialog dialog = CertApplyDialog.newInstance("未检测到有效证书，请前往申请或更新证书");
        // Not cancelable, so it can only be closed through the dialog's own actions.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            // 从H5签名页返回后在 onResume 查询签名结果
            isH5Sign = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse response) {
        if (response.isSuccess()) {
            if (response.getBody().getSuccessCount() == response.getBody().getTotalCount()) {
                toast("授权成功");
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
        if (isH5Sign) {
            isH5Sign = false;
            mPresenter.getCertSign(ENV_TYPE);
        }
    }

    /**
     * 通知 AuthFragment 刷新授权列表
     */
    public void sendBroadcast() {
        // This no-argument overload builds an action-only intent and passes it to the framework's
        // sendBroadcast(Intent).
        Intent intent = new Intent();
        intent.setAction(AuthFragment.BROADCASTTAG);
        sendBroadcast(intent);
    }
}
