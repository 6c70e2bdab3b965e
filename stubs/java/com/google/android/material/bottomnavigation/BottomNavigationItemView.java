// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationItemView (Material Components): a
// FrameLayout showing one menu item (icon over title); when checked it shows the icon's and title's checked state.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationItemView extends FrameLayout {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private final ImageView mIcon;
    private final TextView mTitle;
    private boolean mChecked;

    BottomNavigationItemView(Context context) {
        super(context);
        int pad = dp(6);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(0, pad, 0, pad);
        column.setDuplicateParentStateEnabled(true);
        mIcon = new ImageView(context);
        mIcon.setDuplicateParentStateEnabled(true);
        column.addView(mIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mTitle = new TextView(context);
        mTitle.setDuplicateParentStateEnabled(true);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        mTitle.setTextColor(new ColorStateList(new int[][]{CHECKED_STATE_SET, {}}, new int[]{a.getColor(0, Color.BLACK), Color.GRAY}));
        a.recycle();
        column.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * Copies only the icon, title and visibility; Material's item view also applies the item's
     * enabled state, id and content description.
     */
    void show(MenuItem item) {
        mIcon.setImageDrawable(item.getIcon());
        mTitle.setText(item.getTitle());
        setVisibility(item.isVisible() ? VISIBLE : GONE);
    }

    void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return mChecked ? mergeDrawableStates(state, CHECKED_STATE_SET) : state;
    }
}
