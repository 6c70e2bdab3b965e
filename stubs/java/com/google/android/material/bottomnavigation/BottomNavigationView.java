// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView (Material Components): a
// FrameLayout whose child 0 is the BottomNavigationMenuView. Its menu comes from the layout attribute app:menu;
// changes to the menu's items show at once. A tap or setSelectedItemId calls the listener and, if it returns
// true, checks the item.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.internal.view.menu.MenuBuilder;

public class BottomNavigationView extends FrameLayout {
    private final BottomNavigationMenuView mMenuView;
    private final MenuBuilder mMenu;
    private OnItemSelectedListener mListener;
    private int mSelectedItemId;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuView = new BottomNavigationMenuView(context);
        addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMenu = new MenuBuilder(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                menuChanged();
            }
        };
        int menuAttr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        if (menuAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
            int menuRes = a.getResourceId(0, 0);
            a.recycle();
            if (menuRes != 0) new MenuInflater(context).inflate(menuRes, mMenu);
        }
    }

    private void menuChanged() {
        // The first item is the selected one until another is chosen.
        if (mMenu.findItem(mSelectedItemId) == null) {
            mSelectedItemId = mMenu.size() > 0 ? mMenu.getItem(0).getItemId() : 0;
        }
        mMenuView.update(mMenu, mSelectedItemId);
        for (int i = 0; i < mMenuView.getChildCount(); i++) {
            MenuItem item = mMenu.getItem(i);
            mMenuView.getChildAt(i).setOnClickListener(v -> select(item));
        }
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = mMenu.findItem(itemId);
        if (item != null) select(item);
    }

    private void select(MenuItem item) {
        if (mListener != null && !mListener.onNavigationItemSelected(item)) return;
        mSelectedItemId = item.getItemId();
        mMenuView.update(mMenu, mSelectedItemId);
    }

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
