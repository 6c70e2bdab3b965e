/*
 * Builds a settings row in code: a title that takes the free space, a gray content label, an arrow
 * glyph and a hidden Switch, all added to this horizontal layout. The title can come from
 * android:text in XML. A click on the row goes to OnContentClickListener, and a switch change goes
 * to OnToggleChangeListener. Calling setOnToggleChangeListener or setToggleState swaps the arrow
 * for the switch, and nothing in this class swaps them back.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * 设置项：左边标题（布局中的 android:text），右边内容和箭头；
 * 设置了开关状态或开关监听后，右边显示开关，不再显示箭头
 */
public class OperaItem extends LinearLayout {

    private final TextView mTvTitle;
    private final TextView mTvContent;
    private final TextView mTvArrow;
    private final Switch mToggleSwitch;

    private OnContentClickListener mContentClickListener;
    private OnToggleChangeListener mToggleChangeListener;

    public OperaItem(Context context) {
        this(context, null);
    }

    public OperaItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperaItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted by dp(), so the row keeps the same physical size
        // across screen densities.
        setMinimumHeight(dp(48));
        setPadding(dp(12), 0, dp(12), 0);
        setClickable(true);

        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.parseColor("#333333"));
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 lets the title take all the space left after the content, the
        // arrow and the switch.
        addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTvContent = new TextView(context);
        mTvContent.setTextColor(Color.parseColor("#999999"));
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(mTvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTvArrow = new TextView(context);
        mTvArrow.setText("›");
        mTvArrow.setTextColor(Color.parseColor("#999999"));
        mTvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvArrow.setPadding(dp(8), 0, 0, 0);
        addView(mTvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mToggleSwitch = new Switch(context);
        mToggleSwitch.setVisibility(GONE);
        // The listener field is read when the change happens, so a listener set later still
        // receives events, including changes made by setToggleState.
        mToggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mToggleChangeListener != null) {
                mToggleChangeListener.onToggleChange(isChecked);
            }
        });
        addView(mToggleSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Only the platform text attribute is requested, so index 0 of the TypedArray refers
            // to it.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mTvTitle.setText(typedArray.getText(0));
            // The array goes back to the pool here and must not be read after this.
            typedArray.recycle();
        }

        // The row's own click goes through mContentClickListener. This class does not override
        // setOnClickListener, so a later call to it replaces this handler.
        super.setOnClickListener(v -> {
            if (mContentClickListener != null) {
                mContentClickListener.onContentClick();
            }
        });
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 48dp at density 1.33 is 63.84, plus 0.5 gives 64.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    /**
     * 右侧内容文字
     */
    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.mContentClickListener = listener;
    }

    public void setOnToggleChangeListener(OnToggleChangeListener listener) {
        this.mToggleChangeListener = listener;
        showToggle();
    }

    /**
     * 设置开关状态；状态变化时也会回调 OnToggleChangeListener（此时开关不是按下状态）
     */
    public void setToggleState(boolean isOn) {
        // The switch becomes visible even when the state is unchanged; in that case no callback
        // fires.
        showToggle();
        mToggleSwitch.setChecked(isOn);
    }

    /**
     * 开关控件，isPressed() 可区分用户点击和代码设置
     */
    public Switch getToggleSwitch() {
        return mToggleSwitch;
    }

    private void showToggle() {
        mToggleSwitch.setVisibility(VISIBLE);
        mTvArrow.setVisibility(GONE);
    }

    public interface OnContentClickListener {
        void onContentClick();
    }

    public interface OnToggleChangeListener {
        void onToggleChange(boolean isOn);
    }
}
