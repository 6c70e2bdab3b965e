/*
 * Six-digit PIN entry view. Ten digit keys fill six input boxes from left to right, a dismiss key
 * deletes the last digit, and a forgot-password key calls the listener. mIndex is the cursor that
 * input, remove and the box backgrounds all share, and each box's tag holds its digit, or "-1"
 * when the box is empty. With hiding on, a Handler swaps each shown digit for a dot 100 ms later.
 * Once the sixth digit is in, the joined digits go to OnResultListener.result 200 ms later, and
 * destroy clears pending posts and the listener.
 */
package cn.com.torromex.mobileshielduikit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.torromex.mobileshielduikit.R;

/**
 * 类描述：安全键盘
 */

public class SccaKeyBoard extends FrameLayout {
    public SccaKeyBoard(Context context) {
        this(context, null);
    }

    public SccaKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SccaKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Receives the finished six-digit string and forgot-password taps; while null, both events are
     * skipped.
     */
    private OnResultListener mOnResultListener;

    /**
     * When true, each entered digit is replaced by a dot shortly after it is shown.
     */
    private boolean isHidden = false;

    /**
     * Next box to fill, from 0 to 6; 6 means all six boxes are full and further digits are
     * ignored.
     */
    private int mIndex = 0;

    private TextView mTvInput0;
    private TextView mTvInput1;
    private TextView mTvInput2;
    private TextView mTvInput3;
    private TextView mTvInput4;
    private TextView mTvInput5;

    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;
    private TextView mTv5;
    private TextView mTv6;
    private TextView mTv7;
    private TextView mTv8;
    private TextView mTv9;
    private TextView mTv0;

    /**
     * msg.what is the index of the box to mask. Because input sends it with a 100 ms delay, the
     * digit is briefly visible before turning into a dot. The tag still holds the digit, so
     * getValue is unaffected by masking.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTvInput0.setText("●");
                    break;
                case 1:
                    mTvInput1.setText("●");
                    break;
                case 2:
                    mTvInput2.setText("●");
                    break;
                case 3:
                    mTvInput3.setText("●");
                    break;
                case 4:
                    mTvInput4.setText("●");
                    break;
                case 5:
                    mTvInput5.setText("●");
                    break;
            }
            return false;
        }
    });

    /**
     * Inflates the layout into this frame, binds the boxes and keys, and wires each digit key to
     * input with its own value.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keyboard, this, true);
        mTvInput0 = findViewById(R.id.sccakeyboard_input0);
        mTvInput1 = findViewById(R.id.sccakeyboard_input1);
        mTvInput2 = findViewById(R.id.sccakeyboard_input2);
        mTvInput3 = findViewById(R.id.sccakeyboard_input3);
        mTvInput4 = findViewById(R.id.sccakeyboard_input4);
        mTvInput5 = findViewById(R.id.sccakeyboard_input5);

        mTv1 = findViewById(R.id.sccakeyboard_1);
        mTv2 = findViewById(R.id.sccakeyboard_2);
        mTv3 = findViewById(R.id.sccakeyboard_3);
        mTv4 = findViewById(R.id.sccakeyboard_4);
        mTv5 = findViewById(R.id.sccakeyboard_5);
        mTv6 = findViewById(R.id.sccakeyboard_6);
        mTv7 = findViewById(R.id.sccakeyboard_7);
        mTv8 = findViewById(R.id.sccakeyboard_8);
        mTv9 = findViewById(R.id.sccakeyboard_9);
        mTv0 = findViewById(R.id.sccakeyboard_0);

        mTv1.setOnClickListener(view -> {
            input(1);
        });
        mTv2.setOnClickListener(view -> {
            input(2);
        });
        mTv3.setOnClickListener(view -> {
            input(3);
        });
        mTv4.setOnClickListener(view -> {
            input(4);
        });
        mTv5.setOnClickListener(view -> {
            input(5);
        });
        mTv6.setOnClickListener(view -> {
            input(6);
        });
        mTv7.setOnClickListener(view -> {
            input(7);
        });
        mTv8.setOnClickListener(view -> {
            input(8);
        });
        mTv9.setOnClickListener(view -> {
            input(9);
        });
        mTv0.setOnClickListener(view -> {
            input(0);
        });
        findViewById(R.id.sccakeyboard_img_dismiss).setOnClickListener(view -> {
            remove();
        });
        // Registering a listener that does nothing still makes this view clickable, so it consumes
        // taps.
        findViewById(R.id.sccakeyboard_invisiable).setOnClickListener(view -> {

        });

        findViewById(R.id.sccakeyboard_forget_pwd).setOnClickListener(view -> {
            if (null != mOnResultListener){
                mOnResultListener.forgetPwd();
            }
        });
        // Needed at start, because backgrounds are otherwise painted only after input or remove;
        // with mIndex 0, box 0 shows as current.
        updateInputBackgrounds();
    }

    /**
     * 设置回调
     */
    public SccaKeyBoard setOnResultListener(OnResultListener mOnResultListener) {
        this.mOnResultListener = mOnResultListener;
        return this;
    }

    /**
     * 设置是否隐藏输入
     */
    public SccaKeyBoard setHidden(boolean isHidden) {
        this.isHidden = isHidden;
        return this;
    }

    /**
     * Empties all six boxes, marks them with "-1" and moves the cursor back to box 0.
     */
    public void reset() {
        mIndex = 0;
        clearInput();
        updateInputBackgrounds();
    }

    private void clearInput() {
        mTvInput0.setText("");
        mTvInput1.setText("");
        mTvInput2.setText("");
        mTvInput3.setText("");
        mTvInput4.setText("");
        mTvInput5.setText("");
        // "-1" marks an empty box; getValue relies on it to detect incomplete input.
        mTvInput0.setTag("-1");
        mTvInput1.setTag("-1");
        mTvInput2.setTag("-1");
        mTvInput3.setTag("-1");
        mTvInput4.setTag("-1");
        mTvInput5.setTag("-1");
    }

    /**
     * 输入
     */
    private void input(int val) {
        // Past the sixth box the digit is dropped, and clamping keeps mIndex at 6 so remove still
        // clears box 5.
        if (mIndex > 5) {
            mIndex = 6;
            return;
        }
        if (mIndex < 0) {
            mIndex = 0;
        }
        switch (mIndex) {
            case 0:
                setInput(mTvInput0, val);
                break;
            case 1:
                setInput(mTvInput1, val);
                break;
            case 2:
                setInput(mTvInput2, val);
                break;
            case 3:
                setInput(mTvInput3, val);
                break;
            case 4:
                setInput(mTvInput4, val);
                break;
            case 5:
                setInput(mTvInput5, val);
                break;
        }
        // Sent with the index before the increment, so the message targets the box just filled.
        if (isHidden) {
            mHandler.sendEmptyMessageDelayed(mIndex, 100);
        }
        mIndex += 1;
        updateInputBackgrounds();
        // Example: at mIndex 5 a press fills box 5 and moves mIndex to 6. If all tags are digits,
        // e.g. "123456", result receives that string after 200 ms, which lands after the 100 ms
        // mask.
        if (mIndex == 6) {
            String value = getValue();
            if (!"-1".equals(value) && mOnResultListener != null) {
                mHandler.postDelayed(() -> mOnResultListener.result(value), 200);
            }
        }
    }

    private void setInput(TextView mTvInput, int val) {
        mTvInput.setTag(String.valueOf(val));
        mTvInput.setText(String.valueOf(val));
    }

    /**
     * 删除
     */
    private void remove() {
        // mIndex points one past the last filled box, so mIndex 3 clears box 2 and leaves mIndex
        // at 2; at 0 there is nothing to delete.
        if (mIndex <= 0) {
            return;
        }
        if (mIndex > 5) {
            mIndex = 6;
        }
        switch (mIndex) {
            case 1:
                clearInputView(mTvInput0);
                break;
            case 2:
                clearInputView(mTvInput1);
                break;
            case 3:
                clearInputView(mTvInput2);
                break;
            case 4:
                clearInputView(mTvInput3);
                break;
            case 5:
                clearInputView(mTvInput4);
                break;
            case 6:
                clearInputView(mTvInput5);
                break;
        }
        mIndex -= 1;
        updateInputBackgrounds();
    }

    private void clearInputView(TextView mTvInput) {
        mTvInput.setTag("-1");
        mTvInput.setText("");
    }

    /**
     * Joins the six tags in box order. Any "-1" returns "-1" at once, which input treats as
     * incomplete and does not report.
     */
    private String getValue() {
        StringBuffer val = new StringBuffer();
        String[] inputs = {
                (String) mTvInput0.getTag(),
                (String) mTvInput1.getTag(),
                (String) mTvInput2.getTag(),
                (String) mTvInput3.getTag(),
                (String) mTvInput4.getTag(),
                (String) mTvInput5.getTag()
        };
        for (String tag : inputs) {
            if ("-1".equals(tag)) {
                return "-1";
            }
            val.append(tag);
        }
        return val.toString();
    }

    private void updateInputBackgrounds() {
        updateSingleInput(mTvInput0, 0);
        updateSingleInput(mTvInput1, 1);
        updateSingleInput(mTvInput2, 2);
        updateSingleInput(mTvInput3, 3);
        updateSingleInput(mTvInput4, 4);
        updateSingleInput(mTvInput5, 5);
    }

    /**
     * Box state comes from the cursor: boxes before mIndex are filled (dark line), the box at
     * mIndex is current (blue), and later boxes are empty (grey). For example, mIndex 2 gives
     * boxes 0–1 dark, 2 blue and 3–5 grey; at mIndex 6 all six are dark.
     */
    private void updateSingleInput(TextView tv, int position) {
        int state;
        if (position < mIndex) {
            state = 1;
        } else if (position == mIndex) {
            state = 2;
        } else {
            state = 0;
        }

        int lineColor;
        switch (state) {
            case 1:
                lineColor = 0xFF333333;
                break;
            case 2:
                lineColor = 0xFF558FEE;
                break;
            default:
                lineColor = 0xFFB8B7B7;
                break;
        }

        // mutate gives this box its own drawable state, so recoloring its bottom line does not
        // change the other boxes loaded from the same resource.
        LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_keyboard)
                .mutate();
        if (background == null) {
            return;
        }
        GradientDrawable lineBottom = null;
        // On M and later the line layer is looked up by its id. If that fails, or on older
        // versions, layer 1 is used when it is a GradientDrawable; if neither is found, the
        // background is set without recoloring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lineBottom = (GradientDrawable) background.findDrawableByLayerId(R.id.line_bottom);
        }
        if (lineBottom == null && background.getNumberOfLayers() > 1) {
            Drawable layer = background.getDrawable(1);
            if (layer instanceof GradientDrawable) {
                lineBottom = (GradientDrawable) layer;
            }
        }
        if (lineBottom != null) {
            lineBottom.setColor(lineColor);
        }
        tv.setBackground(background);
    }

    /**
     * 回调
     */
    public interface OnResultListener {
        /**
         * Receives the six digits as one string, e.g. "123456".
         */
        void result(String randomValue);

        void forgetPwd();
    }

    /**
     * Cancels pending mask and result posts, then drops the handler and listener references.
     */
    public void destroy() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);// 移除所有消息
            mHandler = null;
        }
        mOnResultListener = null;// 清除回调引用，断开外部引用
    }

    /**
     * Cancels pending mask and result posts on detach but keeps the handler, unlike destroy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
