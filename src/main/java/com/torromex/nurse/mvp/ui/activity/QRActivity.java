/*
 * Shows a QR code for one consent and replaces it every five minutes. The presenter returns the
 * image as Base64, and getQrDataResult draws it and starts a 300-second countdown. The handler
 * ticks once a second through sendMsg and updates the label with format. At zero it clicks the
 * regenerate button, which clears the image and requests a new one. onDestroy stops any pending
 * ticks.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.BitmapUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IQRContract;
import com.torromex.nurse.mvp.presenter.QRPresenter;
import cn.com.torromex.util.LogUtils;
import com.yc.statusbar.bar.StateAppBar;

public class QRActivity extends MVPActivity<QRPresenter>
        implements IQRContract.IQRView {

    private static final String TAG = "Consent";
    private String mConsentId;
    private TextView mTvTime;
    /**
     * Each message carries the seconds left after the decrement: a positive value updates the
     * label and schedules the next tick, and zero triggers regeneration. Example: the tick
     * carrying 1 shows 1秒 and schedules 0, and the 0 tick regenerates without redrawing, so 1秒
     * stays until new data arrives.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int time = (int) msg.obj;
            LogUtils.info("倒计时:" + time);
            if (time > 0) {
                mTvTime.setText(format());
                sendMsg();
            } else if (time == 0) {
                mTvReCreate.performClick();
            }
            return false;
        }
    });
    private int mTime;
    private ImageView mImgQR;
    private TextView mTvReCreate;
    private TextView mTvBack;

    /**
     * The id is stored with putSerializable but read back with getString, which works because the
     * value is a String.
     */
    public static void start(Context context, String consent) {
        Intent intent = new Intent(context, QRActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG, consent);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new QRPresenter(this);
        try {
            mConsentId = getIntent().getExtras().getString(TAG);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("请扫描二维码");//设置标题
        mTvTime = (TextView) findView(R.id.qr_tv_time);
        mImgQR = (ImageView) findView(R.id.qr_img_qr);
        mTvReCreate = (TextView) findView(R.id.qr_tv_reqr);
        mTvBack = (TextView) findView(R.id.qr_tv_back);
    }

    @Override
    protected void initData() {
        mPresenter.getQrData(mConsentId);
    }

    @Override
    protected void setListener() {
        addBackListener(false);//添加返回监听
        mTvReCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the image first leaves it blank until the new code arrives or the
                // request fails.
                mImgQR.setImageBitmap(null);
                mPresenter.getQrData(mConsentId);
            }
        });
        mTvBack.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Pending ticks are removed so that none fires after the screen is gone.
            mHandler.removeMessages(100);
            mHandler = null;
        }
        super.onDestroy();
    }


    @Override
    public void getQrDataResult(StringResponse response) {
        if (response.isSuccess()) {
            mImgQR.setImageBitmap(BitmapUtil.base642Bitmap(response.getBody()));
            // 300 seconds is five minutes; removing any queued message 100 first keeps a tick from
            // the old countdown from running beside the new one. A failed request only shows the
            // message and schedules no tick, so the countdown then stays stopped.
            mTime = 300;
            mTvTime.setText(format());
            mHandler.removeMessages(100);
            sendMsg();
        } else
            toast(response.getResult_msg());
    }

    public void sendMsg() {
        Message message = new Message();
        message.what = 100;
        // mTime is decremented before it is sent, so the label drawn at each tick matches the
        // message value; starting from 300, the first tick carries 299 one second later.
        message.obj = --mTime;
        mHandler.sendMessageDelayed(message, 1000);
    }

    public String format() {
        // From 60 up this gives minutes and seconds, for example 125 gives 2分5秒; below 60 it gives
        // only seconds, for example 45 gives 45秒.
        return mTime >= 60 ? mTime / 60 + "分" + mTime % 60 + "秒" : mTime + "秒";
    }


    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_qr;
    }

}
