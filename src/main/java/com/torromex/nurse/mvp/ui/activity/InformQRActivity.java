/*
 * Shows a QR image for one consent id and refreshes it every five minutes. The presenter loads it
 * in initData; each successful result decodes the Base64 body into the image and restarts a
 * 300-second countdown. The countdown runs through mHandler: each message carries the decremented
 * mTime, and at zero the re-create button is clicked to fetch a new image.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.BitmapUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IInformQRContract;
import com.torromex.nurse.mvp.presenter.InformQRPresenter;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

/**
 * Describe: 二维码生成
 */
public class InformQRActivity extends MVPActivity<InformQRPresenter> implements IInformQRContract.IInformQRView {
    private static final String TAG = "QRActivity";
    private TextView mTvTime, mTvReCreate, mTvBack;
    private ImageView mImgQR;
    private String mConsentId;

    /**
     * Keeps the countdown going one second at a time until a message carries 0, then triggers a
     * refresh. Example: a message with obj 1 shows "1秒" and queues obj 0; that next message clicks
     * mTvReCreate.
     */
    private Handler mHandler = new Handler(msg -> {
        int time = (int) msg.obj;
        if (time > 0) {
            mTvTime.setText(format());
            sendMsg();
        } else if (time == 0) {
            mTvReCreate.performClick();
        }
        return false;
    });

    /**
     * The id is stored under the TAG key with putSerializable and read back with getString, which
     * works because String is Serializable.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, InformQRActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG, id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // requireNonNull throws when the intent has no extras, so the activity finishes.
            mConsentId = Objects.requireNonNull(getIntent().getExtras()).getString(TAG);
        } catch (Exception e) {
            finish();
        }
        mPresenter = new InformQRPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_inform_qr;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("请扫描二维码");
        mTvTime = (TextView) findView(R.id.inform_qr_tv_time);
        mImgQR = (ImageView) findView(R.id.inform_qr_img_qr);
        mTvReCreate = (TextView) findView(R.id.inform_qr_tv_reqr);
        mTvBack = (TextView) findView(R.id.inform_qr_tv_back);
    }

    @Override
    protected void initData() {
        mPresenter.getQrData(mConsentId);
    }

    @Override
    protected void setListener() {
        addBackListener();
        // Clearing the image first leaves the view empty until the new result arrives.
        mTvReCreate.setOnClickListener(v -> {
            mImgQR.setImageBitmap(null);
            mPresenter.getQrData(mConsentId);
        });
        mTvBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeMessages(100);
            mHandler = null;
        }
        super.onDestroy();
    }


    @Override
    public void getQrDataResult(StringResponse body) {
        if (body.isSuccess()) {
            mImgQR.setImageBitmap(BitmapUtil.base642Bitmap(body.getBody()));
            mTime = 5 * 60;
            mTvTime.setText(format());
            // Pending ticks are dropped before a new chain starts, so a refresh never runs two
            // countdowns at once.
            mHandler.removeMessages(100);
            sendMsg();
        } else {
            toast(body.getResult_msg());
        }
    }

    /**
     * Seconds left on the current QR image; it is set to 300 on each success and only decremented
     * by sendMsg.
     */
    private int mTime;

    /**
     * mTime is decremented before it is sent, so the message holds the value to show one second
     * later. Example: 300 becomes 299 and arrives after 1000 ms.
     */
    public void sendMsg() {
        Message message = new Message();
        message.what = 100;
        message.obj = --mTime;
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Example: 299 gives "4分59秒"; 45 gives "45秒".
     */
    public String format() {
        String str;
        if (mTime >= 60) {
            str = (mTime / 60) + "分" + (mTime % 60) + "秒";
        } else {
            str = mTime + "秒";
        }
        return str;
    }
}
