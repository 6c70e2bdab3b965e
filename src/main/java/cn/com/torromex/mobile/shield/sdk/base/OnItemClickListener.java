/*
 * Callback that receives the clicked view, its position and that row's item.
 */
package cn.com.torromex.mobile.shield.sdk.base;

import android.view.View;

/**
 * 描述：条目点击接口统一处理
 *
 *
 */
public interface OnItemClickListener<T> {
    void onItemClick(View v, int pos, T bean);
}
