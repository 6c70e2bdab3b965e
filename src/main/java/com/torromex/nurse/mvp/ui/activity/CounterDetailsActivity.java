/*
 * Shows one counter-sign meeting: header details, signing progress and one tab per document, each
 * rendered as a PDF. The meeting and a status code arrive through start, and initData asks the
 * presenter for the first document's file. Each file path that comes back in getSignFileResult is
 * stored on its document, so selecting that tab again loads the local file instead of requesting
 * it. The title action fetches the signing process for a bottom dialog. The sign button, shown
 * only for status 1, opens CounterPreViewActivity with the meeting.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.LogUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.SignProcessAdapter;
import com.torromex.nurse.entity.SignProcess;
import com.torromex.nurse.http.response.CounterSignProcessResponse;
import com.torromex.nurse.http.response.CounterSignResponse;
import com.torromex.nurse.mvp.contract.ICounterDetailsContract;
import com.torromex.nurse.mvp.presenter.CounterDetailsPresenter;
import cn.com.torromex.util.TimeUtil;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * 会签详情
 */
public class CounterDetailsActivity extends MVPActivity<CounterDetailsPresenter> implements ICounterDetailsContract.ICounterDetailsView {

    private TextView mTvName;
    private TextView mTvStart;
    private TextView mTvEnd;
    private TextView mTvProcess;
    private ImageView mImgFinish;
    //签名
    private TextView mTvSign;
    private SeekBar mSeekBar;
    private TabLayout mTabLayout;
    private PDFView mPdfView;
    private TextView mTvPdfIndex;
    /**
     * Set from the intent in beforeSetView and dereferenced throughout, so the activity must be
     * opened through start. It also carries the cached file path of each document.
     */
    private CounterSignResponse.CounterSign mCounterSign;
    //会签状态
    private int meetSignStatus;
    /**
     * Index of the selected tab, which equals the document's index in getSignDocumentList()
     * because tabs are added in list order.
     */
    private int mPosition = 0;

    /**
     * @param activity          上下文
     * @param meetingSignStatus 0=待他签署，1=进行中（签名），2=已完成，3=已过期
     */
    public static void start(Activity activity, int meetingSignStatus, CounterSignResponse.CounterSign currentSelected) {
        Intent intent = new Intent(activity, CounterDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("meetSignStatus", meetingSignStatus);
        // The meeting is passed as a Serializable extra and read back in beforeSetView together
        // with the status.
        bundle.putSerializable("CounterSign", currentSelected);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_details;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        //接收参数
        try {
            // If the extras are missing, the exception is only printed, leaving mCounterSign null
            // and meetSignStatus at 0.
            mCounterSign = (CounterSignResponse.CounterSign) getIntent().getExtras().getSerializable("CounterSign");
            meetSignStatus = getIntent().getExtras().getInt("meetSignStatus");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new CounterDetailsPresenter(this);
    }

    @Override
    protected void initView() {
        //黑色文字
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("查看详情");
        mTvName = findView(R.id.counter_details_tv_name);
        mTvName.setText(mCounterSign.getMeetingName());
        mTvStart = findView(R.id.counter_details_tv_starttime);
        mTvStart.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", mCounterSign.getMeetingCreateTime()));
        mTvEnd = findView(R.id.counter_details_tv_endtime);
        mTvEnd.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", mCounterSign.getMeetingDeadLine()));
        mTvProcess = findView(R.id.counter_details_tv_process);
        // For example, 3 signed of 5 displays 已签署3/5.
        mTvProcess.setText("已签署" + mCounterSign.getSignedPerson() + "" + "/" + mCounterSign.getSumPerson());
        mImgFinish = findView(R.id.counter_details_img_finish);
        mImgFinish.setVisibility(meetSignStatus == 2 ? View.VISIBLE : View.GONE);
        //设置签署进度
        mSeekBar = findView(R.id.counter_details_seek_bar);
        mSeekBar.setMax(100);
        // The 1f forces float division, so 3 of 5 gives 60 instead of 0, and 6 of 5 gives 120,
        // which is capped at 100. With sumPerson 0, a positive count gives Infinity and is capped
        // to 100. A count of 0 of 0 gives NaN, fails the comparison and casts to 0.
        int i = mCounterSign.getSignedPerson() * 1f / mCounterSign.getSumPerson() * 100f > 100 ? 100 : (int) (mCounterSign.getSignedPerson() * 1f / mCounterSign.getSumPerson() * 100f);
        mSeekBar.setProgress(i);
        //进度条禁止拖动
        mSeekBar.setEnabled(false);
        //tab添加数据
        mTabLayout = findView(R.id.counter_details_tab);
        // initData reads index 0, so the list is expected to hold at least one document.
        for (CounterSignResponse.SignDocument signDocument : mCounterSign.getSignDocumentList()) {
            mTabLayout.addTab(mTabLayout.newTab().setText(signDocument.getDocName()));
        }
        mPdfView = findView(R.id.counter_details_pdf_view);
        mTvPdfIndex = findView(R.id.counter_details_pdf_index);
        //签名按钮
        mTvSign = findView(R.id.counter_details_tv_sign);
        //0=待他签署，1=进行中，2=已完成，3=已过期
        mTvSign.setVisibility(meetSignStatus == 1 ? View.VISIBLE : View.GONE);
        // Other statuses both hide and disable the button, so only status 1 can open the signing
        // preview.
        mTvSign.setEnabled(meetSignStatus == 1);
        switch (meetSignStatus) {
            case 0:
                mTvSign.setText("待他签署");
                break;
            case 1:
                mTvSign.setText("签署文件");
                break;
            case 2:
                mTvSign.setText("已完成");
                break;
            case 3:
                mTvSign.setText("已过期");
                break;
        }
    }

    @Override
    protected void initData() {
        // The position travels with the request so the reply can be stored on the right document
        // and matched against the current tab.
        mPresenter.getSignFile(mCounterSign.getSignDocumentList().get(mPosition).getDocFileUid(), mPosition);
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The process request uses the meeting id, and its answer arrives in
        // getCounterSignProcessResult.
        setDis2Title("签署流程", view -> mPresenter.getCounterSignProcess(mCounterSign.getMeetingId()));
        //tab选中监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A document whose path was already received loads at once. Otherwise its file is
                // requested and shown only if getSignFileResult finds this tab still selected.
                mPosition = tab.getPosition();
                if (!TextUtils.isEmpty(mCounterSign.getSignDocumentList().get(mPosition).getFilePath())) {
                    loadPdf(mCounterSign.getSignDocumentList().get(mPosition).getFilePath());
                } else {
                    //请求显示
                    mPresenter.getSignFile(mCounterSign.getSignDocumentList().get(mPosition).getDocFileUid(), mPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Passes the whole meeting, including any file paths already cached on its documents.
        findView(R.id.counter_details_tv_sign).setOnClickListener(view -> CounterPreViewActivity.start(mContext, mCounterSign));
    }

    //签名流程弹窗
    private void showSignProcessDialog(List<SignProcess> data) {
        // A null or empty process list only shows a toast, and no dialog is created.
        if (data == null || data.isEmpty()) {
            toast("流程为空");
            return;
        }
        // Uses the meeting's own status field, not the meetSignStatus extra; a value of 2 shows
        // the finished stamp.
        boolean is_sign_finished = mCounterSign.getMeetingStatus() == 2;
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign_process, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The window settings below are applied after show(), on the dialog that is already
        // displayed.
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        //宽度全屏，高度半屏
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (DimenUtil.getHeight() * 0.5));
        //底部弹出
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //右上角盖章
        ImageView img = inflate.findViewById(R.id.adapter_sign_process_img_finish);
        img.setVisibility(is_sign_finished ? View.VISIBLE : View.INVISIBLE);
        inflate.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = inflate.findViewById(R.id.dialog_lv);
        SignProcessAdapter adapter = new SignProcessAdapter(mContext);
        listView.setAdapter(adapter);
        // setVolid receives false only when the meeting status is 3.
        adapter.setVolid(mCounterSign.getMeetingStatus() != 3);
        adapter.setData(data);
    }

    @Override
    public void getCounterSignProcessResult(CounterSignProcessResponse response) {
        if (response.isSuccess()) {
            showSignProcessDialog(response.getBody());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignFileResult(String filePath, int position) {
        // The path is stored even when the user has moved to another tab. For example, a reply for
        // tab 0 that arrives while tab 1 is selected is only cached, and going back to tab 0 loads
        // it without a new request.
        mCounterSign.getSignDocumentList().get(position).setFilePath(filePath);
        if (position == mPosition) {
            loadPdf(filePath);
        }
    }

    /**
     * Each call reloads the view from the file starting at page 0. The index label appears only
     * after a successful load and numbers pages from 1, so page 0 of 4 reads 1/4.
     */
    private void loadPdf(String filePath) {
        //加载PDF
        mPdfView.fromFile(new File(filePath))
                .enableSwipe(true) // 允许滑动切换
                .swipeHorizontal(false) // 纵向滑动
                .enableDoubletap(false) // 禁止双击缩放
                .defaultPage(0) // 设置初始页面
                .fitEachPage(true) // 每页单独适配
                .pageFitPolicy(FitPolicy.WIDTH) // 页面适应策略：宽度
                .autoSpacing(true) // 加载新页时自动调整间距
                .pageSnap(true) // 吸附对齐页面
                .enableAnnotationRendering(true) // 呈现注释
                .onError(t -> {
                    toast("加载PDF异常");
                    LogUtils.info("加载PDF异常:" + t.getMessage());
                })
                .onPageChange((page, pageCount) -> mTvPdfIndex.setText((page + 1) + "/" + pageCount))
                .onLoad(nbPages -> mTvPdfIndex.setVisibility(View.VISIBLE))
                .load();
    }
}
