// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationMenuView (Material Components): the
// row of BottomNavigationItemViews, one per menu item (an invisible item's view is GONE).
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.view.Menu;
import android.widget.LinearLayout;

public class BottomNavigationMenuView extends LinearLayout {

    BottomNavigationMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Makes one item view per menu item, or refreshes the existing ones (so views added to them stay). */
    void update(Menu menu, int checkedId) {
        if (getChildCount() != menu.size()) {
            removeAllViews();
            for (int i = 0; i < menu.size(); i++) {
                BottomNavigationItemView view = new BottomNavigationItemView(getContext());
                addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        for (int i = 0; i < menu.size(); i++) {
            BottomNavigationItemView view = (BottomNavigationItemView) getChildAt(i);
            view.show(menu.getItem(i));
            view.setChecked(menu.getItem(i).getItemId() == checkedId);
        }
    }
}
