package com.torromex.nurse.mvp.base;

import android.app.Activity;

/**
 * <pre>
 *     desc   : Contract基类,用于MVP多级框架的的接口类
 * </pre>
 */
public interface IContract {

    /**
     * 基本的 IView 类
     */
    interface IView {

        /**
         * 得到activity
         *
         * @return activity
         */
        Activity getActivity();

        //展示加载动画
        void showLoading(boolean windowEnable, String loadingMsg);

        //隐藏加载动画
        void dissLoading();

        //显示错误信息
        void onError(String msg);

    }

    /**
     * 基本的 IModel 类
     */
    interface IModel {

        //页面销毁
        void onDestroy();

    }
}
