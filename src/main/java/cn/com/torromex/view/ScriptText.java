/*
 * A read-only text view that stores whatever is passed to setText as originalText and displays
 * either that value or a ScriptUtil-masked form, chosen by desensitizationType and the isMasked
 * switch. getDisplayText makes that choice; methods that only change the switch call super.setText
 * directly, so the masked string is never saved back as the original. Optional click-to-toggle
 * wraps the caller's click listener so each tap flips the switch first and then forwards the
 * click.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.com.torromex.R;
import cn.com.torromex.util.ScriptUtil;

/**
 * 脱敏文本显示控件
 * 继承自TextView
 */
public class ScriptText extends AppCompatTextView {

    /**
     * 脱敏类型
     */
    public enum DesensitizationType {
        NONE,        // 无脱敏
        NAME,        // 姓名脱敏
        PHONE,       // 手机号脱敏
        ID_CARD      // 证件号脱敏
    }

    private DesensitizationType desensitizationType = DesensitizationType.NONE;
    /**
     * Holds the last text given to setText; display changes made through super.setText leave it
     * untouched.
     */
    private String originalText = "";

    //用户设置的点击监听器
    //保证用户可以再次调用 setOnClickListener()
    private OnClickListener userClickListener;

    // 脱敏状态开关
    private boolean isMasked = true;

    // 点击切换功能开关
    private boolean isToggleMaskEnabled = false;

    public ScriptText(Context context) {
        super(context);
        init(null);
    }

    public ScriptText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScriptText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Field initializers run only after the superclass constructor, which may already have called
     * the overridden setText; at that moment isMasked was still false, so getText() holds the
     * plain string, and the final setText stores it again and applies the type read here.
     */
    private void init(AttributeSet attrs) {
        // 读取自定义属性
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScriptText);
            int typeIndex = typedArray.getInt(R.styleable.ScriptText_ScriptTextType, 0);
            // The attribute value serves as the enum ordinal, so only 0 to 3 are accepted.
            desensitizationType = DesensitizationType.values()[typeIndex];
            typedArray.recycle();
        }
        // 父类构造期间设置的文本，按当前字段重新保存并显示
        setText(getText());
    }

    /**
     * 重写setText方法，在设置文本时自动应用脱敏
     *
     * @param text       要设置的文本
     * @param type       缓冲类型
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null shows an empty string but leaves originalText as it was.
        if (text == null) {
            super.setText("", type);
            return;
        }

        // 保存原始文本
        this.originalText = text.toString();

        // 根据当前脱敏状态决定显示内容
        String displayText = getDisplayText();

        // 设置脱敏后的文本
        super.setText(displayText, type);
    }

    /**
     * 设置脱敏类型
     *
     * @param type 脱敏类型
     */
    public void setDesensitizationType(DesensitizationType type) {
        this.desensitizationType = type;
        // 重新应用脱敏
        if (!TextUtils.isEmpty(originalText)) {
            // Passing the stored value back through setText recomputes the display for the new
            // type; with an empty original nothing is redrawn.
            setText(originalText);
        }
    }

    /**
     * 获取当前脱敏类型
     *
     * @return 脱敏类型
     */
    public DesensitizationType getDesensitizationType() {
        return desensitizationType;
    }

    /**
     * 获取原始文本
     *
     * @return 原始文本
     */
    public String getOriginalText() {
        return originalText;
    }

    /**
     * 设置是否启用点击切换脱敏功能
     *
     * @param enable true-启用点击切换，false-关闭点击切换
     */
    public void setClickToToggleMask(boolean enable) {
        // Disabling hands the stored user listener, possibly null, straight to the view, which
        // drops the toggle wrapper.
        this.isToggleMaskEnabled = enable;

        // 如果启用点击切换，设置点击监听器
        if (enable) {
            // 使用父类的setOnClickListener设置内部监听器
            super.setOnClickListener(new OnClickListener() {
                // The wrapper reads userClickListener at click time, so a listener set later
                // through setOnClickListener is still called.
                @Override
                public void onClick(View v) {
                    // 先执行脱敏切换
                    toggleMask();

                    // 如果用户也设置了点击监听器，则一并调用
                    if (userClickListener != null) {
                        userClickListener.onClick(v);
                    }
                }
            });
        } else {
            // 关闭点击切换时，恢复用户自定义的点击监听器
            super.setOnClickListener(userClickListener);
        }
    }

    /**
     * 点击切换脱敏状态
     */
    public void toggleMask() {
        // 切换脱敏状态
        isMasked = !isMasked;
        // 更新显示文本
        super.setText(getDisplayText(), BufferType.NORMAL);
    }

    /**
     * 设置脱敏状态
     *
     * @param masked true-脱敏显示，false-明文显示
     */
    public void setMasked(boolean masked) {
        isMasked = masked;
        if (!TextUtils.isEmpty(originalText)) {
            // Skipped when there is no original text; toggleMask redraws unconditionally, which
            // shows an empty string in that case.
            super.setText(getDisplayText(), BufferType.NORMAL);
        }
    }

    /**
     * 获取当前脱敏状态
     *
     * @return 当前是否脱敏显示
     */
    public boolean isMasked() {
        return isMasked;
    }

    /**
     * 重写setOnClickListener，根据功能开关决定处理方式
     *
     * @param l 用户自定义的点击监听器
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is always stored, so a later setClickToToggleMask call can wrap or
        // restore it; with toggling off it is also passed to super.
        this.userClickListener = l;
        if (isToggleMaskEnabled) {
            //如果启用了点击切换功能，则保留为用户自定义的点击监听器
            //当前类的 setClickToToggleMask 接口中会对此进行管理
            this.userClickListener = l;
        } else {
            //否则，直接设置为系统提供的点击监听器
            super.setOnClickListener(l);
        }
    }

    /**
     * 获取实际显示的文本
     *
     * @return 根据脱敏状态处理后的文本
     */
    private String getDisplayText() {
        // Example: with PHONE and isMasked true the result is
        // ScriptUtil.phoneNumberD(originalText); with isMasked false or type NONE it is
        // originalText unchanged.
        if (TextUtils.isEmpty(originalText)) {
            return "";
        }

        // 如果没有设置脱敏类型，或者当前为明文显示状态，直接返回原始文本
        if (desensitizationType == DesensitizationType.NONE || !isMasked) {
            return originalText;
        }

        // 根据类型进行脱敏处理
        switch (desensitizationType) {
            case NAME:
                return ScriptUtil.realNameD(originalText);
            case PHONE:
                return ScriptUtil.phoneNumberD(originalText);
            case ID_CARD:
                return ScriptUtil.idNumberD(originalText);
            default:
                return originalText;
        }
    }
}
