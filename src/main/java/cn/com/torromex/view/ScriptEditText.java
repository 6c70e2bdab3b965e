/*
 * An editable text field that keeps the real value in originalText and, when it loses focus, can
 * replace the shown text with a masked form from ScriptUtil chosen by desensitizationType. A
 * TextWatcher copies edits into originalText, except while showMaskedText is writing, which it
 * flags with isWritingMaskedText. The internal focus listener shows the real text on focus and the
 * masked text on blur, then forwards to any listener passed to setOnFocusChangeListener. Setters
 * for the type, the value and the masking switch re-render at once when the view is unfocused.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cn.com.torromex.R;
import cn.com.torromex.util.ScriptUtil;

/**
 * 脱敏编辑框
 *
 */
public class ScriptEditText extends AppCompatEditText {

    /**
     * 脱敏类型
     */
    public enum DesensitizationType {
        NONE,        // 无脱敏
        NAME,        // 姓名脱敏
        PHONE,       // 手机号脱敏
        ID_CARD      // 证件号脱敏
    }

    /**
     * Set from the layout attribute in init or by setDesensitizationType; NONE makes the blur path
     * leave the display unchanged.
     */
    private DesensitizationType desensitizationType = DesensitizationType.NONE;
    /**
     * The real, unmasked value; it is never null, since setOriginalText maps null to an empty
     * string and the watcher stores s.toString().
     */
    private String originalText = "";

    // 正在写入脱敏文本时为true，此时不更新原始文本
    private boolean isWritingMaskedText;

    // 用户设置的焦点变化监听器
    private OnFocusChangeListener userFocusChangeListener;

    //脱敏开关，默认true，失去焦点默认脱敏
    private boolean isMaskedWhenNoFocus = true;

    public ScriptEditText(Context context) {
        super(context);
        init(null);
    }

    public ScriptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScriptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs after the superclass constructor has returned, so the field initializers above have
     * already run before the watcher and focus listener are installed.
     */
    private void init(AttributeSet attrs) {
        // 读取自定义属性：类型
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScriptEditText);
            int typeIndex = typedArray.getInt(R.styleable.ScriptEditText_ScriptEditTextType, 0);
            // The attribute's integer is used directly as the enum ordinal: 0 NONE, 1 NAME, 2
            // PHONE, 3 ID_CARD; any other value throws ArrayIndexOutOfBoundsException.
            desensitizationType = DesensitizationType.values()[typeIndex];
            typedArray.recycle();
        }

        // 布局中设置的初始文本作为原始文本
        originalText = getText() != null ? getText().toString() : "";

        // 添加文本变化监听
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 写入脱敏文本时不更新原始文本，避免脱敏后的内容覆盖原始内容
                if (hasFocus() || !isWritingMaskedText) {
                    // Masked text written by showMaskedText never replaces the real value; any
                    // other change, focused or not, updates originalText.
                    originalText = s.toString();
                }
            }
        });

        // 设置焦点变化监听
        //保证用户可以再次调用 userFocusChangeListener
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The display is updated before the user listener is called, so that listener
                // already sees the text for the new focus state.
                if (hasFocus) {
                    // 获得焦点：显示原始文本，便于编辑
                    showOriginalText();
                } else {
                    // 失去焦点：显示脱敏后的文本
                    if (isMaskedWhenNoFocus && desensitizationType != DesensitizationType.NONE) {
                        // 只有在开启脱敏开关且有脱敏类型时，失去焦点才脱敏
                        showMaskedText();
                    }
                    // 其他情况不修改显示内容，保持原样
                }

                // 调用用户设置的监听器（如果存在）
                if (userFocusChangeListener != null) {
                    // The user listener gets the same view and flag; it is never replaced by the
                    // internal one, because the overridden setOnFocusChangeListener only stores
                    // it.
                    userFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * 设置脱敏类型
     *
     * @param type 脱敏类型
     */
    public void setDesensitizationType(DesensitizationType type) {
        // With type NONE and masking on, showMaskedText still runs and getDesensitizedText returns
        // the text unchanged, so the real value is shown.
        this.desensitizationType = type;
        // 如果当前没有焦点，立即应用脱敏
        if (!hasFocus() && isMaskedWhenNoFocus) {
            showMaskedText();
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
     * 获取原始文本（未脱敏）
     *
     * @return 原始文本
     */
    public String getOriginalText() {
        return originalText;
    }

    /**
     * 设置原始文本
     *
     * @param text 原始文本
     */
    public void setOriginalText(String text) {
        // Storing first matters: both show methods read originalText, and their setText calls then
        // pass through the watcher, which writes the same value back.
        this.originalText = text == null ? "" : text;

        // 根据焦点状态和脱敏开关决定显示方式
        if (hasFocus()) {
            // 有焦点：显示原始文本（不脱敏）
            showOriginalText();
        } else if (isMaskedWhenNoFocus && desensitizationType != DesensitizationType.NONE) {
            // 无焦点且开启脱敏且有脱敏类型：显示脱敏文本
            showMaskedText();
        } else {
            // 其他情况：显示原始文本（相当于不脱敏）
            showOriginalText();
        }
    }

    /**
     * 设置失去焦点时是否脱敏显示
     *
     * @param maskedWhenNoFocus true-失去焦点时脱敏显示
     */
    public void setMaskedWhenNoFocus(boolean maskedWhenNoFocus) {
        this.isMaskedWhenNoFocus = maskedWhenNoFocus;

        // 如果当前没有焦点，立即应用状态变化
        if (!hasFocus()) {
            // When masking is on but the type is NONE, neither branch runs and the display is left
            // as it is.
            if (maskedWhenNoFocus && desensitizationType != DesensitizationType.NONE) {
                showMaskedText();
            } else if (!maskedWhenNoFocus) {
                // 关闭脱敏开关时，无焦点状态显示原始文本
                showOriginalText();
            }
        }
    }

    /**
     * 显示脱敏文本
     */
    public void showMaskedText() {
        // 如果没有原始文本
        if (TextUtils.isEmpty(originalText)) {
            // 如果当前EditText不为空，则清空
            if (!TextUtils.isEmpty(getText().toString())) {
                // An empty original clears the field rather than masking nothing; this write is
                // not flagged, but the watcher only stores the empty string again.
                setText("");
            }
            return;
        }

        // 根据脱敏类型处理原始文本
        String maskedText = getDesensitizedText(originalText);

        // 只有当脱敏后的文本与当前显示文本不同时才更新，避免不必要的刷新
        if (!TextUtils.equals(getText().toString(), maskedText)) {
            // setText here fires afterTextChanged; isWritingMaskedText keeps originalText.
            isWritingMaskedText = true;
            try {
                // The finally block resets the flag even if setText throws, so later user edits
                // still reach originalText.
                setText(maskedText);
            } finally {
                isWritingMaskedText = false;
            }
        }
    }

    /**
     * 显示原始文本
     */
    public void showOriginalText() {
        // 如果没有原始文本
        if (TextUtils.isEmpty(originalText)) {
            // 如果当前EditText不为空，则清空
            if (!TextUtils.isEmpty(getText().toString())) {
                setText("");
            }
            return;
        }

        // 只有当原始文本与当前显示文本不同时才更新，避免不必要的刷新
        if (!TextUtils.equals(getText().toString(), originalText)) {
            setText(originalText);
            // Puts the cursor after the last character, so an 11-character value restored on focus
            // has its caret at index 11 and editing continues from the end.
            setSelection(originalText.length());
        }
    }

    /**
     * 切换脱敏显示状态
     * 注意：只有在失去焦点时有效，有焦点时不做任何操作
     */
    public void toggleMask() {
        // Unlike setMaskedWhenNoFocus, this flips the switch only while unfocused; a call during
        // focus leaves the switch unchanged, so the next blur follows the old setting.
        if (hasFocus()) {
            // 有焦点时不执行任何操作
            return;
        }

        // 切换开关状态
        isMaskedWhenNoFocus = !isMaskedWhenNoFocus;

        // 立即应用新状态
        if (isMaskedWhenNoFocus) {
            showMaskedText();
        } else {
            showOriginalText();
        }
    }

    /**
     * Picks the ScriptUtil masking call by type; NONE falls to default and returns the input, and
     * empty input returns an empty string.
     */
    private String getDesensitizedText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        switch (desensitizationType) {
            case NAME:
                return ScriptUtil.realNameD(text);
            case PHONE:
                return ScriptUtil.phoneNumberD(text);
            case ID_CARD:
                return ScriptUtil.idNumberD(text);
            default:
                return text;
        }
    }

    /**
     * 重写setOnFocusChangeListener，保存用户设置的监听器
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // 保存用户设置的监听器，而不是直接覆盖系统监听器
        this.userFocusChangeListener = l;
    }

    /**
     * 清空文本
     */
    public void clear() {
        // Clearing originalText before setText keeps both the stored and shown value empty; the
        // watcher then stores the empty string as well.
        originalText = "";
        setText("");
    }
}
