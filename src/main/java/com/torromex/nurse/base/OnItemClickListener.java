/*
 * Callback for a clicked row: its view, position and item.
 */
package com.torromex.nurse.base;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
