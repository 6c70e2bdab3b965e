package com.torromex.nurse.mvp.base;

/**
 * <pre>
 *     desc   : 基础IPresenter
 * </pre>
 */
public interface IPresenter {

    //页面销毁
    void onDestroy();
}
