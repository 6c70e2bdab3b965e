/*
 * Counts down on a TextView: while running it disables the view and shows the whole seconds left,
 * and on finish it shows a retry label and enables the view again. Calling start() from
 * CountDownTimer begins it.
 */
package cn.com.torromex.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class DownTimer extends CountDownTimer {

    protected final TextView mTextView;

    /**
     * @param mTextView          显示倒计时的TextView
     * @param millisInFuture     总的时间
     * @param countDownInterval 多长时间返回一次
     */
    public DownTimer(TextView mTextView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = mTextView;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false); //设置TextView不能点击
        // Integer division drops the fraction, so 59,500 ms shows as 59秒.
        mTextView.setText(millisUntilFinished / 1000 + "秒"); //设置显示时间
    }

    @Override
    public void onFinish() {
        //当倒计时走到0后，恢复开始
        mTextView.setText("重新获取");
        mTextView.setEnabled(true);//设置可点击
    }

}
