/*
 * Contract between presenters and screens: view callbacks for loading, errors and activity access,
 * plus a model teardown hook.
 */
package cn.com.torromex.mvp;

import android.app.Activity;

/**
 * 类描述：IContract
 */

public interface IContract {
    interface IView{
        void showLoading(boolean loadding,String msg);
        void dissLoading();
        void onError(String msg);
        Activity getActivity();
        boolean isViewAttached();
    }
    interface IModel{
        void onDestroy();
    }
}
