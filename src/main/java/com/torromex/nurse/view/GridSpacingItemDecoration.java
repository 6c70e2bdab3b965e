/*
 * Gives a RecyclerView grid equal gaps by setting each item's offsets from its column, computed as
 * position modulo spanCount. With includeEdge the outer border gets the same gap as the inner
 * ones; without it the outer border gets none.
 */
package com.torromex.nurse.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表等间距分割：每列宽度相同，列与列、行与行之间留 spacing 像素；
 * includeEdge 为 true 时最外圈也留同样的间距
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as ones being removed, get no offsets.
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;//所在列
        if (includeEdge) {
            // 左右两边合计 spacing，按列分摊，使每列内容宽度一致
            outRect.left = spacing - column * spacing / spanCount;
            // Example with 3 columns and spacing 30: left/right are 30/10, 20/20 and 10/30, so
            // each column gives up 40px.
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {//第一行留顶部间距
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            // With the same 3 columns and spacing 30: 0/20, 10/10 and 20/0, so 20px per column;
            // integer division rounds when spacing is not a multiple of spanCount.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {//第一行以下留顶部间距
                outRect.top = spacing;
            }
            outRect.bottom = 0;
        }
    }
}
