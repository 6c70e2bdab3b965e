/*
 * Clickable text view that drops repeat clicks. Each listener passed to setOnClickListener is
 * wrapped, so a click within 2000 ms of the last accepted click is ignored.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SccaButton extends AppCompatTextView {

    public SccaButton(Context context) {
        super(context);
        init();
    }

    public SccaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SccaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        this.setClickable(true);
    }

    /**
     * Time of the last accepted click, shared by whichever listener is current. It starts at 0, so
     * the first click always passes.
     */
    private long mActionTime;

    @Override
    public void setOnClickListener(OnClickListener l) {//防止多次点击按钮响应多次
        // A null l clears the listener without installing the wrapper.
        if (l == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(v -> {
            // Example: a click accepted at 10000 ms makes one at 11500 drop, while one at 12000
            // passes because 2000 is not less than 2000. Math.abs also drops clicks when the clock
            // has moved back by less than 2000 ms.
            if (Math.abs(System.currentTimeMillis() - mActionTime) < 2000) {
                return;
            }
            // Dropped clicks do not update this, so the window runs from the last accepted click
            // and not from the last tap.
            mActionTime = System.currentTimeMillis();
            l.onClick(v);
        });
    }
}
