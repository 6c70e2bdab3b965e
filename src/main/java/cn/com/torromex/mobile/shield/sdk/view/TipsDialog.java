/*
 * Builds a small centered tip dialog in code, without a layout file. Builder collects an icon type
 * and a tip text. create assembles a vertical LinearLayout with an optional ProgressBar and a
 * TextView, then stores the TextView on the dialog so setText can later update or hide it.
 */
package cn.com.torromex.mobile.shield.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 提示框：居中的深色小框，可带加载图标和一行文字
 */
public class TipsDialog extends Dialog {
    /**
     * 加载中图标
     */
    public static final int ICON_TYPE_LOADING = 1;

    private TextView mTextView;

    /**
     * Private, so instances come only from Builder.create, which is what sets mTextView.
     */
    private TipsDialog(Context context) {
        super(context);
    }

    /**
     * 更新提示文字，空文字时隐藏文字
     */
    public void setText(String text) {
        // Guards against a dialog whose text view has not been built yet.
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mIconType;
        private String mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(String tipWord) {
            mTipWord = tipWord;
            return this;
        }

        /**
         * @param cancelable 是否可以通过返回键/点击外部关闭
         */
        public TipsDialog create(boolean cancelable) {
            TipsDialog dialog = new TipsDialog(mContext);
            // Must come before setContentView, since a window feature has to be requested before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            float density = mContext.getResources().getDisplayMetrics().density;
            // Sizes are given in dp and multiplied by density. At density 3.0 the padding is 48
            // px, the minimum width 360 px, the corner radius 36 px and the spinner 108 px square.
            int padding = (int) (16 * density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setPadding(padding, padding, padding, padding);
            root.setMinimumWidth((int) (120 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6000000);
            bg.setCornerRadius(12 * density);
            root.setBackground(bg);

            // Any icon type other than ICON_TYPE_LOADING, including the default 0, shows text
            // only.
            if (mIconType == ICON_TYPE_LOADING) {
                root.addView(new ProgressBar(mContext), new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            }
            dialog.mTextView = new TextView(mContext);
            dialog.mTextView.setTextColor(Color.WHITE);
            dialog.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            dialog.mTextView.setGravity(Gravity.CENTER);
            dialog.mTextView.setPadding(0, (int) (8 * density), 0, 0);
            root.addView(dialog.mTextView);
            // Runs after mTextView is assigned; an empty tip word hides the text view so only the
            // spinner shows.
            dialog.setText(mTipWord);

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // The transparent window background lets only the rounded GradientDrawable show,
                // without the default dialog frame behind it.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }
    }
}
