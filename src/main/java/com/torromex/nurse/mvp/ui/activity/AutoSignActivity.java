/*
 * Shows and changes the user's automatic-signing authorization: a switch turns it on or off and,
 * when UiConfigUtil.isAutoSignV2() is true, a daily start time, end time and authorization period
 * are also set. The protocol text is fetched into mContent first, and initConfig loads the time
 * settings from SPUtil, writing defaults where none are stored. initData asks the presenter for
 * the current state, and the result callbacks sync the switch, checkbox and edit lock (isClick).
 * Turning the switch on runs through protocol checks, a storage permission, a certificate check
 * and a password keyboard before a PKCS7 signature is sent to the presenter. Each failure posts
 * message 100 to mHandler, which unchecks the switch again.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.SPUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.AutoSignDataAdapter;
import com.torromex.nurse.entity.AutoSignData;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.mvp.contract.IAutoSignContract;
import com.torromex.nurse.mvp.presenter.AutoSignPresenter;
import com.torromex.nurse.util.CertStatusUtil;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * @Describe: 自动签名
 */
public class AutoSignActivity extends MVPActivity<AutoSignPresenter> implements IAutoSignContract.IAutoSignView {

    /**
     * mSwitchRoot holds the switch row and is hidden while editing; mProtoRoot holds the protocol
     * checkbox and links, which are shown whenever settings can be changed.
     */
    private View mSwitchRoot, mProtoRoot;
    private Switch mSwitchBtn;
    private CheckBox mCheckProto;
    private TextView mTvEdit, mTvProto;
    /**
     * Protocol text from getProtocolResult. It stays null until the presenter answers, so
     * enableAutoSign and editAutoSign refuse to continue while it is empty. It is also the payload
     * that gets signed.
     */
    private String mContent;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new AutoSignPresenter(this);
        // The answer arrives in getProtocolResult, which only stores it in mContent and touches no
        // views.
        mPresenter.getNurseProtocol();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_auto_sign;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("自动签署");
        // The title-bar text doubles as the edit state: the click listener compares it with "编辑"
        // and "保存", so changing either literal breaks the toggle.
        mTvEdit = (TextView) findView(R.id.title_bar_tv_dis2);
        mTvEdit.setTextColor(Color.parseColor("#448CF2"));
        mTvEdit.setText("编辑");
        // Assigns mProtoRoot, mCheckProto and mTvProto, which the result callbacks use later.
        initProtocol();
        mSwitchRoot = (View) findView(R.id.auto_sign_switch_root);
        mSwitchBtn = (Switch) findView(R.id.auto_sign_switch);
        mTimeRoot = (View) findView(R.id.auto_sign_time_root);
        mTvStart = (TextView) findView(R.id.auto_sign_tv_start);
        mTvEnd = (TextView) findView(R.id.auto_sign_tv_end);
        mTvTime = (TextView) findView(R.id.auto_sign_tv_time);
        mTvDefault = (TextView) findView(R.id.auto_sign_tv_default);
        // Must run after the time views are bound, because it writes their text and tag.
        initConfig();
    }

    /**
     * SPUtil keys for the start time, end time and period. initConfig, the reset button and the
     * result callbacks all read or write them.
     */
    private String START = "START";
    private String END = "END";
    private String TIME = "TIME";


    private void initConfig() {
        // List order is the order shown in the period dialog; 36500 days is the "永久" entry.
        mDataList = new ArrayList<>(); //最长授权时间 100年
        mDataList.add(AutoSignData.builder().authDays(36500).key("永久").build());
        mDataList.add(AutoSignData.builder().authDays(30).key("一个月").build());
        mDataList.add(AutoSignData.builder().authDays(7).key("一周").build());
        mDataList.add(AutoSignData.builder().authDays(1).key("一天").build());

        // A missing or empty start time becomes 09:00 and is written back, so the next read and
        // the reset path see the same default; the end time works the same way with 17:00.
        String startTime = SPUtil.get(START, String.class);
        if (TextUtils.isEmpty(startTime)) {
            startTime = "09:00";
            SPUtil.put(START, startTime);
        }
        mTvStart.setText(startTime);
        String endTime = SPUtil.get(END, String.class);
        if (TextUtils.isEmpty(endTime)) {
            endTime = "17:00";
            SPUtil.put(END, endTime);
        }
        mTvEnd.setText(endTime);
        // The period is stored as a whole AutoSignData object and defaults to the 7-day entry.
        AutoSignData data = SPUtil.get(TIME, AutoSignData.class);
        if (data == null) {
            data = AutoSignData.builder().authDays(7).key("一周").build();
            SPUtil.put(TIME, data);
        }
        // The label is for display only; the tag carries the AutoSignData whose authDays is signed
        // and sent, and the success callbacks persist that tag.
        mTvTime.setText(data.getKey());
        mTvTime.setTag(data);
        // The time row appears only in V2 mode; in V1 the times and period are never used for
        // signing.
        mTimeRoot.setVisibility(UiConfigUtil.isAutoSignV2() ? View.VISIBLE : View.GONE);
    }

    private View mTimeRoot;
    private TextView mTvTime, mTvStart, mTvEnd, mTvDefault;

    private TimePickerView mTimePickerView;

    /**
     * Parses the view's current "HH:mm" text into the picker's starting time, or uses now when the
     * text is empty. On confirm it writes the chosen time back to the same TextView. Nothing is
     * persisted here; SPUtil is updated only by the enable and edit success callbacks.
     */
    public void showTimePicker(TextView view) {

        Calendar startCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(view.getText().toString())) {
            startCalendar = TimeUtil.getCalendar("HH:mm", view.getText().toString());
        }
        mTimePickerView = new TimePickerBuilder(mContext, (date, v) -> view.setText(TimeUtil.getTime("HH:mm", date.getTime())))
                .setOutSideCancelable(false)
                .setSubmitColor(Color.parseColor("#17CB8E"))
                .setCancelColor(Color.parseColor("#17CB8E"))
                .setOutSideCancelable(true)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setDate(startCalendar)
                .isCyclic(true)
                .build();
        mTimePickerView.show();
    }

    private List<AutoSignData> mDataList;

    /**
     * Lists mDataList in a bottom dialog. A tap only updates the label and tag of mTvTime; the
     * choice is stored once enabling or editing succeeds.
     */
    private void showTimeDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Gravity, background and full width are applied after show(); requireNonNull throws if
        // the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.dialog_list_lv);
        AutoSignDataAdapter adapter = new AutoSignDataAdapter(mContext);
        listView.setAdapter(adapter);
        adapter.setData(mDataList);
        adapter.setOnItemClickListener((holder, position, data) -> {
            dialog.dismiss();
            mTvTime.setText(data.getKey());
            mTvTime.setTag(data);

        });
    }

    @Override
    protected void initData() {
        // Each query reports back in its own callback, isAutoSignV2Result or isAutoSignResult.
        if (UiConfigUtil.isAutoSignV2()) {
            mPresenter.isAutoSignV2();
        } else {
            mPresenter.isAutoSign();
        }
    }

    /**
     * True while the times and period may be changed or reset: auto signing is off, or edit mode
     * is active. It turns false after a successful enable or edit, or when the server reports
     * signing as enabled.
     */
    private boolean isClick = true;

    @Override
    protected void setListener() {
        addBackListener();
        mTvEdit.setOnClickListener(v -> {
            // Entering edit mode unlocks the settings, hides the switch and shows the protocol
            // checkbox, which must be ticked again before saving.
            if ("编辑".equals(mTvEdit.getText())) {
                isClick = true;
                mTvEdit.setText("保存");
                mSwitchRoot.setVisibility(View.GONE);
                mProtoRoot.setVisibility(View.VISIBLE);
                mTvDefault.setVisibility(View.VISIBLE);
            } else if ("保存".equals(mTvEdit.getText())) {
                editAutoSign();
            }
        });
        mSwitchBtn.setOnCheckedChangeListener((v, isChecked) -> {
            // setChecked calls from the result callbacks and mHandler also fire this listener;
            // without this guard they would send enable or disable requests of their own.
            if (!v.isPressed()) {
                return;
            }
            if (isChecked) {
                //开启自动签名
                enableAutoSign();
            } else {
                //关闭自动签名
                mPresenter.disableAutoSign();
            }
        });
        mTvStart.setOnClickListener(v -> {
            if (isClick) {
                showTimePicker(mTvStart);
            } else {
                toast("当前无法编辑时间");
            }
        });
        mTvEnd.setOnClickListener(v -> {
            if (isClick) {
                showTimePicker(mTvEnd);
            } else {
                toast("当前无法编辑时间");
            }
        });
        mTvTime.setOnClickListener(v -> {
            if (isClick) {
                showTimeDialog();
            } else {
                toast("当前无法编辑时间");
            }
        });
        // Removing the keys makes initConfig write the defaults back: 09:00, 17:00 and one week.
        mTvDefault.setOnClickListener(v -> {
            if (isClick) {
                SPUtil.remove(START);
                SPUtil.remove(END);
                SPUtil.remove(TIME);
                initConfig();
            } else {
                toast("当前无法清除时间设置");
            }
        });
    }

    @Override
    public void isAutoSignResult(BooleanResponse response) {
        // The same value drives the checkbox and the switch; the isPressed guard keeps this
        // setChecked from sending a request.
        boolean isOpen = response.isBody();
        mCheckProto.setChecked(isOpen);
        mSwitchBtn.setChecked(isOpen);
    }

    @Override
    public void isAutoSignV2Result(AutoSignResponse response) {
        if (response.isSuccess()) {
            // When enabled, settings are locked, the edit button is shown and the protocol and
            // reset controls are hidden; when disabled, the reverse.
            boolean isOpen = response.getBody().isEnable();
            mTvEdit.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
            mProtoRoot.setVisibility(isOpen ? View.INVISIBLE : View.VISIBLE);
            mTvDefault.setVisibility(!isOpen ? View.VISIBLE : View.INVISIBLE);
            isClick = !isOpen;
            mCheckProto.setChecked(isOpen);
            mSwitchBtn.setChecked(isOpen);
            if (isOpen) {
                String begin = response.getBody().getBegin();
                String end = response.getBody().getEnd();
                // Server days are matched against mDataList, e.g. 30 selects "一个月". A value not in
                // the list, such as 90, falls back to the 36500-day "永久" entry.
                int days = response.getBody().getDays();
                AutoSignData data = AutoSignData.builder().authDays(36500).key("永久").build();
                for (AutoSignData autoSignData : mDataList) {
                    if (days == autoSignData.getAuthDays()) {
                        data = autoSignData;
                        break;
                    }
                }
                // The server's values overwrite the local ones, and initConfig then reloads them
                // into the views; an empty begin or end would be replaced there by its default.
                SPUtil.put(START, begin);
                SPUtil.put(END, end);
                SPUtil.put(TIME, data);
                //数据刷新
                initConfig();
            } else {
                // When signing is off, the views show the locally stored settings, or the
                // defaults.
                initConfig();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void disableAutoSignResult(BooleanResponse response) {
        // V2 success clears the stored times and unlocks editing. Failure re-checks the switch,
        // since the user had just turned it off, and keeps the settings locked.
        if (UiConfigUtil.isAutoSignV2()) {
            toast(response.getResult_msg());
            if (response.isSuccess()) {
                SPUtil.remove(START);
                SPUtil.remove(END);
                SPUtil.remove(TIME);
                isClick = true;
                mCheckProto.setChecked(false);

            } else {
                isClick = false;
                mSwitchBtn.setChecked(true);
            }
            // Unlocked means the protocol and reset controls are visible and the edit button is
            // hidden; locked is the reverse.
            mTvEdit.setVisibility(isClick ? View.INVISIBLE : View.VISIBLE);
            mProtoRoot.setVisibility(isClick ? View.VISIBLE : View.INVISIBLE);
            mTvDefault.setVisibility(isClick ? View.VISIBLE : View.INVISIBLE);
        } else {
            toast(response.getResult_msg());
            // V1 has no lock state; a failed disable only restores the switch.
            if (!response.isSuccess()) {
                mSwitchBtn.setChecked(true);
            }
        }
    }

    /**
     * Message 100 unchecks the switch. Posting it, rather than calling setChecked directly, defers
     * the change until the current listener or callback has returned. The Handler uses the looper
     * of the thread that constructed the activity.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                mSwitchBtn.setChecked(false);
            }
            return false;
        }
    });

    @Override
    public void enableAutoSignResult(BooleanResponse response) {
        // A failed V1 enable rolls the switch back.
        if (!response.isSuccess()) {
            mSwitchBtn.setChecked(false);
        }
        toast(response.getResult_msg());
    }

    @Override
    public void enableAutoSignV2Result(BooleanResponse response) {
        // On success the values currently in the views, which are the ones just signed, are stored
        // and editing is locked. On failure the switch is rolled back and editing stays open.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            SPUtil.put(START, mTvStart.getText().toString());
            SPUtil.put(END, mTvEnd.getText().toString());
            SPUtil.put(TIME, mTvTime.getTag());
            isClick = false;
        } else {
            mSwitchBtn.setChecked(false);
            isClick = true;
        }
        mTvEdit.setVisibility(isClick ? View.INVISIBLE : View.VISIBLE);
        mProtoRoot.setVisibility(isClick ? View.VISIBLE : View.INVISIBLE);
        mTvDefault.setVisibility(isClick ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void editAutoSignResult(BooleanResponse response) {
        toast(response.getResult_msg());
        // On success edit mode is left and the switch row is shown checked. On failure the button
        // keeps "保存" so the user can retry.
        if (response.isSuccess()) {
            SPUtil.put(START, mTvStart.getText().toString());
            SPUtil.put(END, mTvEnd.getText().toString());
            SPUtil.put(TIME, mTvTime.getTag());
            isClick = false;
            mTvEdit.setVisibility(View.VISIBLE);
            mProtoRoot.setVisibility(View.INVISIBLE);
            mSwitchRoot.setVisibility(View.VISIBLE);
            mSwitchBtn.setChecked(true);
        } else {
            isClick = true;
        }
        mTvEdit.setText(isClick ? "保存" : "编辑");
        mTvDefault.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getProtocolResult(String content) {
        // Only stored; enableAutoSign and editAutoSign check it later.
        mContent = content;
    }

    /**
     * Makes two bracketed titles inside the protocol string clickable, each opening
     * ProtocolActivity with its own type and title.
     */
    private void initProtocol() {
        mProtoRoot = (View) findView(R.id.auto_sign_tv_proto_root);
        mCheckProto = (CheckBox) findView(R.id.auto_sign_check_proto);
        mTvProto = (TextView) findView(R.id.auto_sign_tv_proto);
        String text = getString(R.string.auto_sign_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int spanStart1 = text.indexOf("《风险提示告知书》");
        // The 9 is the length of 《风险提示告知书》 including both brackets. The string resource must
        // contain the exact title, because indexOf returns -1 otherwise and setSpan throws on a
        // negative start.
        int spanEnd1 = spanStart1 + 9;
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("title", "风险提示告知书");
                skip(ProtocolActivity.class, bundle);
            }
        };
        builder.setSpan(span1, spanStart1, spanEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int spanStart2 = text.indexOf("《医疗文书自动签署授权协议》");
        // The 14 is 12 characters of title plus the two brackets; the same rule on the resource
        // text applies.
        int spanEnd2 = spanStart2 + 14;
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                bundle.putString("title", "医疗文书自动签署授权协议");
                skip(ProtocolActivity.class, bundle);
            }
        };
        builder.setSpan(span2, spanStart2, spanEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(builder);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks run in order: manual enabling blocked by the V1 scan-QR config, protocol not ticked,
     * protocol text not loaded. Each failure toasts and posts message 100 to roll the switch back.
     */
    private void enableAutoSign() {
        if (UiConfigUtil.isAutoSignV1ScanQROpen()) {
            toast("暂不支持用户个人手动开启自动签署");
            mHandler.sendEmptyMessage(100);
            return;
        }
        if (!mCheckProto.isChecked()) {
            toast("请阅读并同意相关协议");
            mHandler.sendEmptyMessage(100);
            return;
        }
        if (TextUtils.isEmpty(mContent)) {
            toast("获取协议内容失败,无法开启自动签名");
            mHandler.sendEmptyMessage(100);
            return;
        }
        //申请文件读写权限
        if (!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            showPermissionsDialog();
        } else {
            onPermissionSucc();
        }
    }

    /**
     * Saves edited settings: it repeats the protocol checks, asks for the certificate password,
     * signs mContent plus start, end and days, and hands the signature to the presenter.
     */
    private void editAutoSign() {
        if (!mCheckProto.isChecked()) {
            toast("请阅读并同意相关协议");
            mHandler.sendEmptyMessage(100);
            return;
        }
        if (TextUtils.isEmpty(mContent)) {
            toast("获取协议内容失败,无法开启自动签名");
            mHandler.sendEmptyMessage(100);
            return;
        }
        SccaKeyBoard.create(mContext).setHidden(true).setTitle("请输入证书密码")
                .setOutSideClick(true)
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String password) {
                        User user = SPUtil.get("USER", User.class);
                        // The user id is passed through EncryptUtil.encryUserName when both the
                        // stored DID value and Config.getLDID() are empty; otherwise the raw id is
                        // used.
                        String userId = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))
                                && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                        showLoading(false, "");
                        String start = mTvStart.getText().toString();
                        String end = mTvEnd.getText().toString();
                        AutoSignData data = (AutoSignData) mTvTime.getTag();
                        // Plain concatenation, e.g. content + "09:00" + "17:00" + 7 gives content
                        // followed by "09:0017:007". The same start, end and days are passed to
                        // the presenter next to the signature.
                        String signName = mContent + start + end + data.getAuthDays();
                        DunService.getInstance().signPkcs7WithUserName(userId, SCCACertAlgType.SM2(), signName, password, new CallBack() {
                            @Override
                            public void onSuccess(String result) {
                                dissLoading();
                                mPresenter.editAutoSign(mContent, result, start, end, data.getAuthDays());
                            }

                            @Override
                            public void onError(String code) {
                                dissLoading();
                                // This code is reported as a wrong certificate password; any other
                                // code is turned into text by ErrorUtil.
                                if ("0x00000050".equals(code)) {
                                    toast("证书密码错误");
                                } else {
                                    toast(ErrorUtil.getErrorMsg(code));
                                }
                                mHandler.sendEmptyMessage(100);
                            }
                        });
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                        mHandler.sendEmptyMessage(100);
                    }
                }).build().show();
    }

    /**
     * 文件读写权限申请弹窗
     */
    private void showPermissionsDialog() {
        // The dialog cannot be dismissed by back or an outside tap, so one of its two buttons must
        // decide the flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView content = view.findViewById(R.id.dialog_tv_content);
        content.setText(getString(R.string.main_note));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionFailed();
        });
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            XXPermissions.with(getActivity())
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant is treated like a refusal.
                            if (all) {
                                onPermissionSucc();
                            } else {
                                onPermissionFailed();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A refusal of the only permission does not call onGranted.
                            onPermissionFailed();
                        }
                    });
        });
    }

    /**
     * 文件权限拒绝dialog
     */
    private void onPermissionFailed() {
        // Non-cancelable, so the switch is only reset through the confirm button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // The switch is unchecked here, after the user has seen the refusal notice.
            mSwitchBtn.setChecked(false);
        });
    }

    /**
     * 用户同意读取文件
     */
    private void onPermissionSucc() {
        // When the certificate is not valid, this resets the switch and returns. Any
        // message is left to CertStatusUtil.
        if (!CertStatusUtil.getInstance().isVolid(mContext)) {
            mHandler.sendEmptyMessage(100);
            return;
        }
        // The password entered here unlocks the certificate for the signature below.
        SccaKeyBoard.create(mContext).setHidden(true)
                .setOutSideClick(true)
                .setTitle("请输入证书密码")
                .addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String t) {
                        User user = SPUtil.get("USER", User.class);
                        String userId = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))
                                && TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                        showLoading(false, "");
                        // V2 signs the protocol text plus the times and days; V1 signs mContent
                        // alone.
                        if (UiConfigUtil.isAutoSignV2()) {
                            String start = mTvStart.getText().toString();
                            String end = mTvEnd.getText().toString();
                            AutoSignData data = (AutoSignData) mTvTime.getTag();

                            String singName = mContent + start + end + data.getAuthDays();
                            DunService.getInstance().signPkcs7WithUserName(userId, SCCACertAlgType.SM2(), singName, t, new CallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    // The same start, end and days that were signed are sent with
                                    // the signature; enableAutoSignV2Result then reports back.
                                    mPresenter.enableAutoSignV2(mContent, result, start, end, data.getAuthDays());
                                }

                                @Override
                                public void onError(String code) {
                                    dissLoading();
                                    if ("0x00000050".equals(code)) {
                                        toast("证书密码错误");
                                    } else {
                                        toast(ErrorUtil.getErrorMsg(code));
                                    }
                                    mHandler.sendEmptyMessage(100);
                                }
                            });
                        } else {
                            DunService.getInstance().signPkcs7WithUserName(userId, SCCACertAlgType.SM2(), mContent, t, new CallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    // The result arrives in enableAutoSignResult, which rolls the
                                    // switch back on failure.
                                    mPresenter.enableAutoSign(mContent, result);
                                }

                                @Override
                                public void onError(String code) {
                                    dissLoading();
                                    if ("0x00000050".equals(code)) {
                                        toast("证书密码错误");
                                    } else {
                                        toast(ErrorUtil.getErrorMsg(code));
                                    }
                                    // Every signing error, wrong password or not, rolls the switch
                                    // back.
                                    mHandler.sendEmptyMessage(100);
                                }
                            });
                        }
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                        mHandler.sendEmptyMessage(100);
                    }
                }).build().show();
    }
}
