package cn.com.torromex.base;

import android.view.View;

/**
 * description 列表点击事件 公用Listener
 */
public interface OnItemClickListener<T>{
    /** item 点击事件
     * @param view
     * @param position Item 点击的位置
     * @param bean Item 点击对应的实体类
     */
    void onItemClick(View view,int position, T bean);
}
