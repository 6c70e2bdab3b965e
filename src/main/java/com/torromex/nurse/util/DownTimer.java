package com.torromex.nurse.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown for a resend button: disables it while running and re-enables it with the retry text
 * when done.
 */
public class DownTimer extends CountDownTimer {

    protected final TextView mTextView;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public DownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates, e.g. 59999 ms remaining shows 59秒, so the last tick may read
        // 0秒.
        mTextView.setText(String.format("%s秒", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setEnabled(true);
    }
}
