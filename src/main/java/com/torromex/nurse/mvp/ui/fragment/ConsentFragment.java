/*
 * Shows consent documents in three tabs (doctor signing, patient signing, signing complete), loads
 * them 20 at a time through ConsentPresenter, and lets the user batch-sign selected documents
 * after a PIN check. Tab changes, the current/history spinner, the name search, pull-to-refresh
 * and the broadcast receiver all end in getConsentData with mDataType, the user number, a page,
 * mPatientName and mStatus. getConsentDataResult then replaces the list for page 1 or appends for
 * later pages. mStatus picks which of the three page counters loadMore, loadRefresh and the result
 * handler use. Batch signing runs keyboard PIN, pinCheckWithUsername, getCertWithUsername and
 * presenter batchSign in that order, and batchP1SignResult reloads on success.
 */
package com.torromex.nurse.mvp.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.MVPFragment;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;

import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.ConsentAdapter;
import com.torromex.nurse.adapter.DocTypeAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.ConsentResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.mvp.contract.IConsentContract;
import com.torromex.nurse.mvp.presenter.ConsentPresenter;
import com.torromex.nurse.mvp.ui.activity.ConsentDetailsActivity;
import com.torromex.nurse.mvp.ui.activity.MainActivity;
import com.torromex.nurse.mvp.ui.activity.QRActivity;
import com.torromex.nurse.util.DimenUtil;
import cn.com.torromex.util.MediaHelper;
import cn.com.torromex.util.OnTimerListener;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimerHelper;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.DIYSpinner;
import com.torromex.nurse.view.SccaKeyBoard;
import com.torromex.nurse.view.SccaOnClickListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

public class ConsentFragment extends MVPFragment<ConsentPresenter> implements IConsentContract.IConsentView {
    /**
     * Action string for the receiver registered in beforeSetView; any broadcast with this action
     * reloads page 1 of the current tab.
     */
    public static String BROADCASTTAG = "ConsentFragment-BROADCASTTAG";
    /**
     * A single shared instance is created on first use and dropped when it is destroyed, so
     * getInstance() callers share the same fragment and field state until then.
     */
    private static ConsentFragment mInstance;

    public static ConsentFragment getInstance() {
        if (mInstance == null) {
            mInstance = new ConsentFragment();
        }
        return mInstance;
    }

    private EditText mEtName;
    private TabLayout mTabLayout;
    private TextView mTvComfirm;
    private View mSignBottomCheck;
    private CheckBox mCheck;
    private TextView mTvCheck;
    private RelativeLayout mBatchSignRoot;
    private TextView mBatchSign;
    private SmartRefreshLayout mRefresh;
    private View mListEmpty;
    private ListView mListView;
    private ConsentAdapter mConsentAdapter;
    private DIYSpinner mDIYSpinner;
    private DocTypeAdapter mDocTypeAdapter;

    /**
     * One page counter per tab: mPageAt0 for status 0, mPageAt1 for status 1 and mPageAt2 for
     * status 3. Refresh resets the active one to 1, load-more pre-increments it, and a failed
     * response steps it back while it is above 1.
     */
    private int mPageAt0 = 1, mPageAt1 = 1, mPageAt2 = 1;
    /**
     * Playback offset returned by TimerHelper pause and passed back when resuming; a fresh start
     * passes 0 instead of this value.
     */
    private int mPauseTime = 0;
    /**
     * Status filter of the current tab: 0, 1 or 3, because the third tab maps to 3, not 2. Other
     * values make loadMore and loadRefresh send nothing, and the result handler sees page 0 and
     * appends.
     */
    private int mStatus = 0;
    // 默认当前
    private int mDataType = 1;
    /**
     * Name filter sent with every request; empty when the search box is blank or after a tab
     * change.
     */
    private String mPatientName = "";

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_consent;
    }

    /**
     * 是否显示批量签名
     */
    private boolean isShowBatch = false;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Created before the view is built so initData and the listeners can call it.
        mPresenter = new ConsentPresenter(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCASTTAG);
        // Registered on the host activity; onDestroy unregisters it and swallows any exception
        // from that.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        // Only sets the batch row's first visibility; onTabSelected later shows it on tab 0 and
        // hides it on the others.
        isShowBatch = UiConfigUtil.isInformV2();
    }

    @Override
    protected void initView() {
        mEtName = (EditText) findView(R.id.consent_et_name);

        mTabLayout = (TabLayout) findView(R.id.constent_table);

        // Tab positions 0 to 2 follow this add order, and onTabSelected maps them to status
        // values.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("医生签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("患者签署"));
        mTabLayout.addTab(mTabLayout.newTab().setText("签署完成"));

        mSignBottomCheck = findView(R.id.constent_bottom_check);
        mCheck = (CheckBox) findView(R.id.constent_check);
        mTvCheck = (TextView) findView(R.id.constent_tv_check);
        mTvComfirm = (TextView) findView(R.id.constent_tv_comfirm);

        mBatchSignRoot = (RelativeLayout) findView(R.id.constent_rl_data);
        mBatchSignRoot.setVisibility(isShowBatch ? View.VISIBLE : View.GONE);
        mBatchSign = (TextView) findView(R.id.constent_batch_sign);

        mRefresh = (SmartRefreshLayout) findView(R.id.constent_smart_refresh);

        mListEmpty = findView(R.id.list_empty_root);

        mListView = (ListView) findView(R.id.constent_recycle);
        // setListener dereferences this adapter and mDocTypeAdapter, which initData creates, so
        // initView and initData must run before it.
        mListView.setAdapter(mConsentAdapter = new ConsentAdapter(mContext));
        mDIYSpinner = (DIYSpinner) findView(R.id.consent_spinner);
    }

    @Override
    protected void initData() {

        // Expects a User stored under "USER"; user.getNo() below dereferences it directly.
        User user = SPUtil.get("USER", User.class);

        mDIYSpinner.setAdapter(mDocTypeAdapter = new DocTypeAdapter(getActivity()));
        List<DocTypeResponse.DocType> docTypes = new ArrayList<>();

        // Two fixed spinner entries; keys "1" and "2" are parsed into mDataType when one is
        // picked.
        DocTypeResponse.DocType docType = new DocTypeResponse.DocType();
        docType.setKey("1");
        docType.setVal("当前数据");
        docTypes.add(docType);

        docType = new DocTypeResponse.DocType();
        docType.setKey("2");
        docType.setVal("历史数据");
        docTypes.add(docType);
        mDocTypeAdapter.setData(docTypes);

        // mStatus takes the selected tab position, 0 at start, which fits only because the first
        // tab's status is also 0.
        mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt0 = 1), 20, mPatientName, (mStatus = mTabLayout.getSelectedTabPosition()));
    }

    @Override
    protected void setListener() {

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Every tab switch resets the filters: refresh and load-more come back on after
                // batch mode, the name is cleared, the spinner returns to current data and
                // mDataType to 1.
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                mPatientName = "";
                mEtName.getText().clear();
                mDIYSpinner.setContent("当前数据");
                mDataType = 1;
                User user = SPUtil.get("USER", User.class);

                // Position to status: 0 to 0, 1 to 1, 2 to 3. Each branch resets its own page
                // counter to 1 and sets the adapter type to the position.
                switch (tab.getPosition()) {
                    case 0:

                        // Relabelled so the toggle button starts outside batch mode when tab 0 is
                        // shown again.
                        mBatchSign.setText("批量签名");
                        mBatchSignRoot.setVisibility(View.VISIBLE);
                        mConsentAdapter.setType(0);
                        mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt0 = 1), 20, mPatientName, (mStatus = 0));
                        break;
                    case 1:

                        mBatchSignRoot.setVisibility(View.GONE);
                        mConsentAdapter.setType(1);
                        mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt1 = 1), 20, mPatientName, (mStatus = 1));
                        break;
                    case 2:

                        mBatchSignRoot.setVisibility(View.GONE);
                        mConsentAdapter.setType(2);
                        mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt2 = 1), 20, mPatientName, (mStatus = 3));
                        break;
                }
                // Leaves check mode and clears the rows of the previous tab; the new rows arrive
                // in getConsentDataResult.
                mConsentAdapter.showCheck(false);
                mSignBottomCheck.setVisibility(View.GONE);
                mConsentAdapter.clear();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both gestures go through helpers that pick the page counter by mStatus.
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                loadRefresh();
            }
        });

        mConsentAdapter.setOnItemClickListener((view, position, data) -> {
            // Opens the detail screen with page count, id, file name, status as text and process
            // status.
            ConsentDetailsActivity.start(getActivity(), data.getPageTotal(), data.getId(), data.getFileName(), data.getStatus() + "", data.getProcessStatus());
        });

        // SIGN opens the details, PLAY asks the presenter for the voice file, which comes back in
        // downloadVoiceResult, and QR opens the QR screen for the id.
        mConsentAdapter.setOnOperaListener((opera, position, data) -> {
            switch (opera) {
                case SIGN:
                    ConsentDetailsActivity.start(getActivity(), data.getPageTotal(), data.getId(), data.getFileName(), data.getStatus(), data.getProcessStatus());
                    break;

                case PLAY:
                    mPresenter.downloadVoice(data);
                    break;

                case QR:
                    QRActivity.start(getActivity(), data.getId());
                    break;
            }
        });

        // The adapter reports whether every row is checked; the select-all box and its label
        // follow it.
        mConsentAdapter.setOnCheckListener((checkAll) -> {
            mTvCheck.setText(checkAll ? "全不选" : "全选");
            mCheck.setChecked(checkAll);
        });

        // Picking an entry clears the rows, sets mDataType from the key (1 or 2) and reloads page
        // 1 of the current tab.
        mDocTypeAdapter.setOnItemClickListener((view, position, docType) -> {

            mConsentAdapter.clear();
            mDIYSpinner.dismiss();
            mDIYSpinner.setContent(docType.getVal());
            mDataType = Integer.parseInt(docType.getKey());
            loadRefresh();
        });

        // Also reacts to IME_ACTION_UNSPECIFIED. Returning true consumes the action; other actions
        // go to default handling.
        mEtName.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                mConsentAdapter.clear();
                String name = mEtName.getText().toString().trim();
                mPatientName = TextUtils.isEmpty(name) ? "" : name;
                loadRefresh();
                return true;
            }
            return false;
        });

        // The button text is the mode flag: "批量签名" means not in batch mode. While selecting,
        // refresh and load-more are off, so the list is not reloaded under the selection.
        mBatchSign.setOnClickListener((v) -> {

            if ("批量签名".equals(mBatchSign.getText().toString())) {

                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mConsentAdapter.showCheck(true);
                mCheck.setChecked(false);
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
            } else {
                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mConsentAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
            }
        });

        // The isPressed check lets only user taps change every row; setChecked from the adapter's
        // check listener or from entering batch mode does not reach setCheck.
        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (!buttonView.isPressed())
                return;
            mConsentAdapter.setCheck(isChecked);
            mTvCheck.setText(isChecked ? "全不选" : "全选");
        });

        mTvComfirm.setOnClickListener((v) -> {
            // 批量签署
            List<String> baseIds = mConsentAdapter.getCheckIdList();
            // A null or empty selection stops here before the keyboard opens.
            if (null == baseIds || baseIds.isEmpty()) {
                toast("请至少选择一个");
                return;
            }

            // 获取 pin
            SccaKeyBoard.create(getActivity())
                    .setOutSideClick(true)
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {

                        @Override
                        public void result(String pin) {

                            User user = SPUtil.get("USER", User.class);
                            // The encrypted user name from the user id is reused for the PIN
                            // check, the certificate lookup and batchSign.
                            String userName = EncryptUtil.encryUserName(getActivity(), user.getId());

                            DunService.getInstance().pinCheckWithUsername(userName, SCCACertAlgType.SM2(), pin, new CallBack() {
                                @Override
                                public void onSuccess(String result) {

                                    // Batch mode ends as soon as the PIN passes, whatever the
                                    // certificate or signing step returns later.
                                    mRefresh.setEnableRefresh(true);
                                    mRefresh.setEnableLoadMore(true);
                                    mBatchSign.setText("批量签名");
                                    mSignBottomCheck.setVisibility(View.GONE);
                                    mConsentAdapter.showCheck(false);

                                    DunService.getInstance().getCertWithUsername(userName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                                        @Override
                                        public void onSuccess(CertInfoDataBean certInfoDataBean) {

                                            // A null certificate only ends loading; no message is
                                            // shown.
                                            if (certInfoDataBean == null) {
                                                dissLoading();
                                                return;
                                            }

                                            String signCert = certInfoDataBean.info.signCert;// 签名证书
                                            // Sends the signing certificate, the PIN and the ids
                                            // captured when confirm was tapped; the outcome
                                            // arrives in batchP1SignResult.
                                            mPresenter.batchSign(userName, pin, signCert, baseIds);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            toast(ErrorUtil.getErrorMsg(message));
                                            dissLoading();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String message) {
                                    // Any PIN check error shows a wrong-password toast whatever
                                    // the message, and batch mode stays on.
                                    toast("密码错误");
                                }
                            });
                        }

                        @Override
                        public void finish() {
                            // The keyboard's finish callback counts as the user cancelling.
                            toast("用户取消");
                        }
                    }).setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build()
                    .show();
        });
    }

    /**
     * Pre-increments before sending. On tab 1 at page 2, load-more asks for page 3 and mPageAt1 is
     * 3 before the reply; a failed reply steps it back to 2.
     */
    private void loadMore() {

        User user = SPUtil.get("USER", User.class);
        switch (mStatus) {
            case 0:
                mPresenter.getConsentData(mDataType, user.getNo(), ++mPageAt0, 20, mPatientName, mStatus);
                break;

            case 1:
                mPresenter.getConsentData(mDataType, user.getNo(), ++mPageAt1, 20, mPatientName, mStatus);
                break;

            case 3:
                mPresenter.getConsentData(mDataType, user.getNo(), ++mPageAt2, 20, mPatientName, mStatus);
                break;
        }
    }

    /**
     * Resets the active counter to 1 and, when the host is MainActivity, also asks it to refresh
     * its summary.
     */
    private void loadRefresh() {

        User user = SPUtil.get("USER", User.class);

        switch (mStatus) {
            case 0:
                mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt0 = 1), 20, mPatientName, mStatus);
                break;

            case 1:
                mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt1 = 1), 20, mPatientName, mStatus);
                break;

            case 3:
                mPresenter.getConsentData(mDataType, user.getNo(), (mPageAt2 = 1), 20, mPatientName, mStatus);
                break;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshSummeryData();
        }
    }

    @Override
    public void getConsentDataResult(ConsentResponse resp) {

        // Both are finished so whichever indicator started the request stops, on success or
        // failure.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();

        if (resp.isSuccess()) {

            // The counter of the current status decides whether the rows are replaced or appended.
            int page = 0;
            switch (mStatus) {
                case 0:
                    page = mPageAt0;
                    break;

                case 1:
                    page = mPageAt1;
                    break;

                case 3:
                    page = mPageAt2;
                    break;
            }
            List<ConsentResponse.Consent> list = resp.getBody().getList();
            // Page 1 replaces the rows or shows the empty view when the list is null or empty.
            // Later pages always append and keep the list visible.
            if (page == 1) {
                if (null == list || list.isEmpty()) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mConsentAdapter.setData(list);
                }
            } else {
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mConsentAdapter.addData(list);
            }
            return;
        }

        // A failed load-more gives its page back, so the next attempt requests it again.
        switch (mStatus) {
            case 0:
                if (mPageAt0 > 1) mPageAt0--;
                break;

            case 1:
                if (mPageAt1 > 1) mPageAt1--;
                break;

            case 3:
                if (mPageAt2 > 1) mPageAt2--;
                break;
        }
        // Failure text comes from the response; the rows already shown stay.
        toast(resp.getResult_msg());
    }

    /**
     * 展示播放弹窗
     */
    private void showPlayDialog(ConsentResponse.Consent consent, String path) {

        // The path is added to MediaHelper before the dialog exists. The play button's tag tracks
        // the state: null means never started, "start" playing, "stop" paused.
        MediaHelper.getInstance().addStream(path);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_play, null);
        builder.setView(dialog);
        AlertDialog dl = builder.create();

        // Outside touches do not close the dialog; the confirm button stops playback and clears
        // MediaHelper.
        dl.setCanceledOnTouchOutside(false);
        Window window = dl.getWindow();
        window.setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_bg));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = dl.getWindow().getAttributes();
        // Width is screen width minus 40 dp; on a 1080 px screen where dip2px returns 120, the
        // dialog is 960 px wide.
        params.width = (int) (DimenUtil.getWidth(getActivity()) - DimenUtil.dip2px(getActivity(), 40));
        window.setAttributes(params);
        dl.show();

        ImageView mImgPlay = (ImageView) dialog.findViewById(R.id.dialog_img_play);

        // When the timer ends, playback stops and the tag is cleared, so the next tap starts again
        // from offset 0.
        OnTimerListener voiceTime = new OnTimerListener() {
            @Override
            public void onFinish(boolean isflag, boolean isUser, String tip) {

                MediaHelper.getInstance().stop(path);
                mImgPlay.setImageResource(R.mipmap.ic_play);
                mImgPlay.setTag(null);
            }
        };

        mImgPlay.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {

                // Paused: resume the media and restart the timer from mPauseTime. Playing: pause
                // and store the timer position. No tag: start from the beginning.
                if ("stop".equals(v.getTag())) {

                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().resume(path);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path), mPauseTime, voiceTime);
                } else if ("start".equals(v.getTag())) {

                    mImgPlay.setTag("stop");
                    mImgPlay.setImageResource(R.mipmap.ic_play);
                    MediaHelper.getInstance().pause(path);
                    mPauseTime = TimerHelper.getInstance().pause();
                } else {

                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);

                    MediaHelper.getInstance().start(path);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path), 0, voiceTime);
                }
            }
        });

        // Stops all playback and clears the added streams as well as closing the dialog.
        dialog.findViewById(R.id.dialog_tv_comfirm).setOnClickListener((v) -> {
            dl.dismiss();
            MediaHelper.getInstance().stop();
            MediaHelper.getInstance().clear();
        });
    }

    @Override
    public void downloadVoiceResult(ConsentResponse.Consent consent, String path) {

        // Called by the presenter once the voice file is at path.
        showPlayDialog(consent, path);
    }

    @Override
    public void batchP1SignResult(BaseResponse resp) {

        // Success reloads page 1 of the current tab and the MainActivity summary; failure shows
        // the message and leaves the rows as they are.
        if (resp.isSuccess()) {

            toast("签署成功");
            loadRefresh();
        } else {
            toast(resp.getResult_msg());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only when it is this fragment, so a newer cached instance is
        // kept.
        if (mInstance == this) {
            mInstance = null;
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch also covers any other exception here.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads page 1 of the current status for every broadcast carrying BROADCASTTAG.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            loadRefresh();
        }
    };
}
