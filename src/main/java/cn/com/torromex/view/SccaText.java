/*
 * A text view used as a button that drops repeated clicks. Each listener passed to
 * setOnClickListener is wrapped, so a click within two seconds of the last accepted one is
 * ignored.
 */
package cn.com.torromex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按钮样式的文本控件：可点击，2 秒内的重复点击只响应第一次
 */
public class SccaText extends AppCompatTextView {
    private static final long INTERVAL = 2000;

    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click passes,
     * and it is shared by every wrapped listener.
     */
    private long mActionTime;

    public SccaText(Context context) {
        super(context);
        init();
    }

    public SccaText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SccaText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {//防止多次点击按钮响应多次
        if (l == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // abs also drops clicks when the clock went back by less than two seconds. If one
            // click is accepted at 10000, a click at 11500 is dropped and one at 12000 passes.
            if (Math.abs(now - mActionTime) < INTERVAL) {
                return;
            }
            mActionTime = now;
            l.onClick(v);
        });
    }
}
