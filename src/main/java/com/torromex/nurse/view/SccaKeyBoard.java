/*
 * Builds a six-digit PIN pad overlay on an activity's decor view and delivers a PIN to an
 * OnResultListener. Callers chain the setters, then call build() to inflate and wire the views,
 * then show(). show() picks the source of the PIN: a preset value when password-free mode is on or
 * a six-character default exists, otherwise a fingerprint or face prompt whose stored value is
 * returned on success, otherwise the keypad. Digit taps fill six slots in order through mIndex,
 * and each slot's tag keeps the digit for confirm to read back. A Handler masks digits after a
 * delay and, on one fixed message code, opens the keypad when biometrics are unavailable or
 * cancelled.
 */
package com.torromex.nurse.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.torromex.nurse.R;
import com.torromex.nurse.face.FaceCallBack;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.util.FingerUtil;

public class SccaKeyBoard {

    /**
     * The constructor is private, so this is the only way to get an instance. The activity is used
     * later for its window decor view and for the biometric prompts.
     */
    public static SccaKeyBoard create(Activity context) {
        return new SccaKeyBoard(context);
    }

    private Activity mContext;
    private View mContainer;
    private TextView mTvTitle, mTvInput0, mTvInput1, mTvInput2, mTvInput3, mTvInput4, mTvInput5;
    private TextView mTv1, mTv2, mTv3, mTv4, mTv5, mTv6, mTv7, mTv8, mTv9, mTv0, mTvSure;
    private View mImgDelete, mImgDismiss;

    private ViewGroup mDecorView;
    private View mVOuter, mVInner;
    private String mDefaultValue = "";        //联机模式密码
    private boolean isFreePin = false;         //是否设置为免密
    private boolean showFinger = false; //是否开启指纹
    private String fingerValue = "";  //指纹数据
    private boolean showFace = false; //是否开启人脸
    private String faceValue = "";  //人脸数据
    private String mTitle = "";
    /**
     * When true, each typed digit is replaced by an asterisk 100 ms after it appears. It is read
     * at tap time, so it can change at any point.
     */
    private boolean isHidden = false;
    /**
     * Only read in build(), where it chooses a transparent or a black backdrop.
     */
    private boolean isBgHidden = false;
    /**
     * Read at tap time; when true, a tap on the backdrop behaves like the dismiss button.
     */
    private boolean isOutClickGone = false;

    private SccaKeyBoard(Activity context) {
        this.mContext = context;
    }

    private OnResultListener mOnResultListener;

    /**
     * The dismiss and confirm taps only close the overlay when a listener is set.
     */
    public SccaKeyBoard addListener(OnResultListener onResultListener) {
        mOnResultListener = onResultListener;
        return SccaKeyBoard.this;
    }

    /**
     * Read in build(), so it must be set before build(). An empty or null title hides the title
     * view.
     */
    public SccaKeyBoard setTitle(String title) {
        mTitle = title;
        return SccaKeyBoard.this;
    }

    public SccaKeyBoard setHidden(boolean hidden) {
        isHidden = hidden;
        return SccaKeyBoard.this;
    }

    /**
     * Has no effect after build(), because the backdrop color is applied there.
     */
    public SccaKeyBoard setBgHidden(boolean hidden) {
        isBgHidden = hidden;
        return SccaKeyBoard.this;
    }

    public SccaKeyBoard setOutSideClick(boolean isClick) {
        isOutClickGone = isClick;
        return SccaKeyBoard.this;
    }

    /**
     * Inflates the layout with the decor view as parent only for layout params and does not attach
     * it; showKeyBoard() adds it later. It must run before show(), otherwise showKeyBoard() finds
     * no container and nothing appears.
     */
    public SccaKeyBoard build() {
        mDecorView = (ViewGroup) mContext.getWindow().getDecorView();
        mContainer = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard, mDecorView, false);
        mVOuter = mContainer.findViewById(R.id.sccakeyboard_outer);
        mVOuter.setBackgroundColor(isBgHidden ? Color.TRANSPARENT : Color.BLACK);
        mVInner = mContainer.findViewById(R.id.sccakeyboard_inner);

        mTvTitle = mContainer.findViewById(R.id.sccakeyboard_title);
        mTvInput0 = mContainer.findViewById(R.id.sccakeyboard_input0);
        mTvInput1 = mContainer.findViewById(R.id.sccakeyboard_input1);
        mTvInput2 = mContainer.findViewById(R.id.sccakeyboard_input2);
        mTvInput3 = mContainer.findViewById(R.id.sccakeyboard_input3);
        mTvInput4 = mContainer.findViewById(R.id.sccakeyboard_input4);
        mTvInput5 = mContainer.findViewById(R.id.sccakeyboard_input5);

        mTv1 = mContainer.findViewById(R.id.sccakeyboard_1);
        mTv2 = mContainer.findViewById(R.id.sccakeyboard_2);
        mTv3 = mContainer.findViewById(R.id.sccakeyboard_3);
        mTv4 = mContainer.findViewById(R.id.sccakeyboard_4);
        mTv5 = mContainer.findViewById(R.id.sccakeyboard_5);
        mTv6 = mContainer.findViewById(R.id.sccakeyboard_6);
        mTv7 = mContainer.findViewById(R.id.sccakeyboard_7);
        mTv8 = mContainer.findViewById(R.id.sccakeyboard_8);
        mTv9 = mContainer.findViewById(R.id.sccakeyboard_9);
        mTv0 = mContainer.findViewById(R.id.sccakeyboard_0);
        mImgDelete = mContainer.findViewById(R.id.sccakeyboard_img_delete);
        mImgDismiss = mContainer.findViewById(R.id.sccakeyboard_img_dismiss);
        mTvSure = mContainer.findViewById(R.id.sccakeyboard_sure);


        // Each key writes its digit into the next free slot through input().
        mTv1.setOnClickListener(v -> input(1));
        mTv2.setOnClickListener(v -> input(2));
        mTv3.setOnClickListener(v -> input(3));
        mTv4.setOnClickListener(v -> input(4));
        mTv5.setOnClickListener(v -> input(5));
        mTv6.setOnClickListener(v -> input(6));
        mTv7.setOnClickListener(v -> input(7));
        mTv8.setOnClickListener(v -> input(8));
        mTv9.setOnClickListener(v -> input(9));
        mTv0.setOnClickListener(v -> input(0));

        mImgDelete.setOnClickListener(v -> remove());
        // Reports cancellation to the listener before removing the overlay.
        mImgDismiss.setOnClickListener(v -> {
            if (mOnResultListener != null) {
                mOnResultListener.finish();
                dismiss();
            }
        });
        mTvSure.setOnClickListener(v -> {
            String input = getValue();
            // A slot still tagged -1 means fewer than six digits were entered, so the pad stays
            // open.
            if ("-1".equals(input)) return; //未完全输入完成，拦截处理
            if (mOnResultListener != null) {
                mOnResultListener.result(input);
                dismiss();
            }
        });


        // The backdrop fills the overlay. A tap on it closes the pad only when outside-tap
        // dismissal is enabled.
        mVOuter.setOnClickListener(v -> {
            if (isOutClickGone) {
                mImgDismiss.performClick();
            }
        });
        // These empty listeners make the pad and the invisible region clickable, so taps there are
        // consumed and never reach the backdrop's listener.
        mVInner.setOnClickListener(v -> {
        });
        mContainer.findViewById(R.id.sccakeyboard_invisiable).setOnClickListener(v -> {
        });

        // Shows the title only when one was set before build().
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        return SccaKeyBoard.this;
    }

    /**
     * Decision order: password-free mode returns mDefaultValue at once. Otherwise a default of
     * exactly six characters is returned without any prompt. Only without one does it try
     * fingerprint, then face (which also needs an AppCompatActivity), then the keypad. Example:
     * with setDefault("123456") and fingerprint enabled, the listener receives 123456 directly and
     * no prompt appears.
     */
    public void show() {
        //判断免密
        if (isFreePin) {//免密
            if (mOnResultListener != null) {
                mOnResultListener.result(mDefaultValue);
            }
        } else {//输入密码
            //判断是否有预设密码
            if (TextUtils.isEmpty(mDefaultValue) || mDefaultValue.length() != 6) {
                //判断指纹
                if (showFinger && !TextUtils.isEmpty(fingerValue)) {
                    //弹窗
                    FingerUtil.show(mContext, new FingerprintCallback() {
                        @Override
                        public void onHwUnavailable() {
                            // Missing hardware, no enrolled prints, choosing the password, or
                            // cancelling all post the fallback code, so the keypad opens through
                            // the handler.
                            mHandler.sendEmptyMessage(-10086);
                        }

                        @Override
                        public void onNoneEnrolled() {
                            mHandler.sendEmptyMessage(-10086);
                        }

                        @Override
                        public void onSucceeded() {
                            // The stored value is delivered only if it is exactly six characters;
                            // otherwise a successful scan produces no result.
                            if (!TextUtils.isEmpty(fingerValue) && fingerValue.length() == 6) {
                                if (mOnResultListener != null) {
                                    mOnResultListener.result(fingerValue);
                                }
                            }
                        }

                        @Override
                        public void onUsepwd() {
                            mHandler.sendEmptyMessage(-10086);
                        }

                        @Override
                        public void onFailed() {

                        }

                        @Override
                        public void onCancel() {
                            mHandler.sendEmptyMessage(-10086);
                        }
                    });
                } else if (showFace && !TextUtils.isEmpty(faceValue) && mContext instanceof AppCompatActivity) {
                    //弹窗
                    FaceHelper.getInstance().authenticate((AppCompatActivity) mContext, new FaceCallBack() {
                        @Override
                        public void onFailure(String msg) {
                            // A face failure or error falls back to the keypad the same way
                            // fingerprint does.
                            mHandler.sendEmptyMessage(-10086);
                        }

                        @Override
                        public void onError(String msg) {
                            mHandler.sendEmptyMessage(-10086);
                        }

                        @Override
                        public void onSuccess() {
                            if (!TextUtils.isEmpty(faceValue) && faceValue.length() == 6) {
                                if (mOnResultListener != null) {
                                    mOnResultListener.result(faceValue);
                                }
                            }
                        }
                    });
                } else {
                    //显示键盘
                    showKeyBoard();
                }
            } else {
                // A complete six-character default skips every prompt.
                if (mOnResultListener != null) {
                    mOnResultListener.result(mDefaultValue);
                }
            }
        }
    }

    /**
     * The null guards cover show() being called before build().
     */
    private void showKeyBoard() {
        if (mDecorView != null && mContainer != null)
            mDecorView.addView(mContainer);
    }

    /**
     * Removal is posted to the view's message queue, so it runs after the current click callback
     * returns.
     */
    public void dismiss() {
        if (mDecorView != null && mContainer != null)
            mDecorView.post(() -> mDecorView.removeView(mContainer));
    }

    /**
     * Index of the next slot to fill, from 0 to 5, where 6 means all six are filled. remove() on
     * an empty pad leaves it negative, and input() resets that to 0.
     */
    private int mIndex = 0;

    /**
     * Taps are ignored once six digits are in. The tag holds the real digit for getValue() because
     * the visible text may later be masked. Example: after 1, 2, 3, mIndex is 3 and the next tap
     * fills slot 3.
     */
    private void input(int num) {
        if (mIndex > 5) {
            mIndex = 6;
            return;
        }

        if (mIndex < 0) {
            mIndex = 0;
        }

        switch (mIndex) {
            case 0:
                mTvInput0.setTag(String.valueOf(num));
                mTvInput0.setText(String.valueOf(num));
                break;
            case 1:
                mTvInput1.setTag(String.valueOf(num));
                mTvInput1.setText(String.valueOf(num));
                break;
            case 2:
                mTvInput2.setTag(String.valueOf(num));
                mTvInput2.setText(String.valueOf(num));
                break;
            case 3:
                mTvInput3.setTag(String.valueOf(num));
                mTvInput3.setText(String.valueOf(num));
                break;
            case 4:
                mTvInput4.setTag(String.valueOf(num));
                mTvInput4.setText(String.valueOf(num));
                break;
            case 5:
                mTvInput5.setTag(String.valueOf(num));
                mTvInput5.setText(String.valueOf(num));
                break;
        }

        // Passes the index before the increment, so the handler masks the slot that was just
        // filled.
        if (isHidden) {//延时发送消息
            sendHiddenMsg(mIndex);
        }

        mIndex++;

    }

    /**
     * Clears the slot just before mIndex, which is the last one filled, and tags it -1 so confirm
     * rejects the shorter entry. Example: with mIndex 3, slot 2 is cleared and mIndex becomes 2.
     */
    private void remove() {
        if (mIndex > 5) {
            mIndex = 6;
        }

        switch (mIndex) {
            case 1:
                mTvInput0.setTag("-1");
                mTvInput0.setText("");
                break;
            case 2:
                mTvInput1.setTag("-1");
                mTvInput1.setText("");
                break;
            case 3:
                mTvInput2.setTag("-1");
                mTvInput2.setText("");
                break;
            case 4:
                mTvInput3.setTag("-1");
                mTvInput3.setText("");
                break;
            case 5:
                mTvInput4.setTag("-1");
                mTvInput4.setText("");
                break;
            case 6:
                mTvInput5.setTag("-1");
                mTvInput5.setText("");
                break;
        }

        mIndex--;

    }

    private void sendHiddenMsg(int index) {
        // The message's what is the slot index, which the handler maps to that slot's view.
        mHandler.sendEmptyMessageDelayed(index, 100);
    }

    /**
     * Bound to the looper of the thread that creates the keyboard. Biometric callbacks reach the
     * views only through this handler, by posting the fallback code.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTvInput0.setText("*");
                    break;
                case 1:
                    mTvInput1.setText("*");
                    break;
                case 2:
                    mTvInput2.setText("*");
                    break;
                case 3:
                    mTvInput3.setText("*");
                    break;
                case 4:
                    mTvInput4.setText("*");
                    break;
                case 5:
                    mTvInput5.setText("*");
                    break;
                case -10086: //生物识别不可用或取消时改为显示键盘
                    showKeyBoard();
                    break;
            }
            return false;
        }
    });

    /**
     * Joins the six tags in slot order. It returns -1 at the first slot still tagged -1, so
     * callers can tell an incomplete entry from a PIN.
     */
    private String getValue() {
        StringBuilder builder = new StringBuilder();
        String num = (String) mTvInput0.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        num = (String) mTvInput1.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        num = (String) mTvInput2.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        num = (String) mTvInput3.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        num = (String) mTvInput4.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        num = (String) mTvInput5.getTag();
        if ("-1".equals(num)) return "-1";

        builder.append(num);
        return builder.toString();
    }

    /**
     * A pin that is not exactly six characters is ignored and the previous default is kept.
     */
    public SccaKeyBoard setDefault(String pin) {
        if (!TextUtils.isEmpty(pin) && pin.length() == 6) {
            mDefaultValue = pin;
        }
        return SccaKeyBoard.this;
    }

    /**
     * A null flag leaves password-free mode unchanged.
     */
    public SccaKeyBoard setOnLineFree(Boolean free) {
        if (free != null) {
            isFreePin = free;
        }
        return SccaKeyBoard.this;
    }

    /**
     * Applies both values only when free is non-null and pin is non-empty. Unlike setDefault(),
     * any non-empty length is accepted, so with free false a pin that is not six characters makes
     * show() prompt instead.
     */
    public SccaKeyBoard setOnLineFree(Boolean free, String pin) {
        if (free != null && !TextUtils.isEmpty(pin)) {
            isFreePin = free;
            mDefaultValue = pin;
        }
        return SccaKeyBoard.this;
    }

    /**
     * Flag and value are both ignored unless the value is non-empty. The value is what a
     * successful fingerprint hands back as the PIN.
     */
    public SccaKeyBoard setFinger(Boolean showFinger, String value) {
        if (showFinger != null && !TextUtils.isEmpty(value)) {
            SccaKeyBoard.this.showFinger = showFinger;
            fingerValue = value;
        }
        return SccaKeyBoard.this;
    }

    /**
     * Follows the same rule as setFinger(); the value is returned as the PIN after a successful
     * face check.
     */
    public SccaKeyBoard setFace(Boolean showFace, String value) {
        if (showFace != null && !TextUtils.isEmpty(value)) {
            SccaKeyBoard.this.showFace = showFace;
            faceValue = value;
        }
        return SccaKeyBoard.this;
    }

    /**
     * result receives the PIN from whichever path show() or confirm took. finish signals
     * cancellation from the dismiss button or an enabled outside tap.
     */
    public interface OnResultListener {
        void result(String pin);

        void finish();
    }
}
