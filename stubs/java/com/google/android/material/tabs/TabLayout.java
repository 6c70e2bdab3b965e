// Stand-in for com.google.android.material.tabs.TabLayout (Material Components): a HorizontalScrollView over a
// row of tab TextViews. A tap or selectTab selects a tab and calls the listeners (unselected, then selected;
// reselected for the current tab); the first tab added is selected; the selected tab is underlined.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_AUTO = 2;

    private final LinearLayout mStrip;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final ColorStateList mTextColors;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private OnTabSelectedListener mSetListener;
    private Tab mSelected;
    private int mMode = MODE_FIXED;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reads no TabLayout attributes from attrs, so a tab mode, tab colours or indicator
        // settings given in a layout are ignored here; Material's TabLayout applies them.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.BLACK);
        a.recycle();
        mTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{accent, Color.GRAY});
        mIndicatorPaint.setColor(accent);
        mIndicatorHeight = dp(2);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public Tab newTab() {
        Tab tab = new Tab();
        // Each tab's view is a plain TextView here, not Material's TabView, so a tab can show only
        // text.
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setMinimumHeight(dp(48));
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(mTextColors);
        view.setOnClickListener(v -> selectTab(tab));
        tab.mView = view;
        return tab;
    }

    /**
     * Accepts any tab, even one made by another TabLayout; Material's addTab throws
     * IllegalArgumentException for a tab that belongs to a different TabLayout.
     */
    public void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        mStrip.addView(tab.mView, tabLayoutParams());
        if (mTabs.size() == 1) selectTab(tab);
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getSelectedTabPosition() {
        return mSelected != null ? mSelected.mPosition : -1;
    }

    public void setTabMode(int mode) {
        mMode = mode;
        setFillViewport(mode != MODE_SCROLLABLE);
        for (Tab tab : mTabs) tab.mView.setLayoutParams(tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // Fixed: equal shares of the width. Auto: shares of what is left, scrolling when the tabs don't fit.
        return mMode == MODE_FIXED ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, mMode == MODE_AUTO ? 1f : 0f);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    @Deprecated
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        if (mSetListener != null) mListeners.remove(mSetListener);
        mSetListener = listener;
        if (listener != null) addOnTabSelectedListener(listener);
    }

    public void selectTab(Tab tab) {
        ArrayList<OnTabSelectedListener> listeners = new ArrayList<>(mListeners);
        if (tab == mSelected) {
            if (tab != null) for (OnTabSelectedListener l : listeners) l.onTabReselected(tab);
            return;
        }
        Tab old = mSelected;
        mSelected = tab;
        if (old != null) old.mView.setSelected(false);
        if (tab != null) {
            tab.mView.setSelected(true);
            View v = tab.mView;
            post(() -> smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0));
        }
        invalidate();
        if (old != null) for (OnTabSelectedListener l : listeners) l.onTabUnselected(old);
        if (tab != null) for (OnTabSelectedListener l : listeners) l.onTabSelected(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelected != null) {
            View v = mSelected.mView;
            canvas.drawRect(mStrip.getLeft() + v.getLeft(), getHeight() - mIndicatorHeight,
                    mStrip.getLeft() + v.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    public static class Tab {
        TextView mView;
        int mPosition = -1;

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
