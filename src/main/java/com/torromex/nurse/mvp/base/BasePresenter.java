/*
 * Base presenter that holds one view and one model, turns RxJava errors into messages on the view,
 * and releases everything when the screen ends. inject must be called first, because mErrorHander
 * and isNetworkConnected both read mIView. onDestroy lets the model clean up, then drops the view,
 * the tracked subscription and the error handler. After that, errors are only logged.
 */
package com.torromex.nurse.mvp.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonParseException;
import cn.com.torromex.http.exception.ApiException;
import com.torromex.nurse.mvp.ui.activity.LoginActivity;
import cn.com.torromex.util.SPUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;

/**
 * <pre>
 *     desc   : 基础Presenter
 * </pre>
 */
public abstract class BasePresenter<V extends IContract.IView, M extends IContract.IModel> implements IPresenter {

    protected V mIView;             //泛型 View 接口
    protected M mIModel;            //泛型 Model
    protected Disposable mRxDispos; //RxJava的订阅者的管理

    public void inject(V view, M model) {
        this.mIView = view;
        this.mIModel = model;
    }

    @Override
    public void onDestroy() {
        // The model runs its own onDestroy before its reference is dropped.
        if (mIModel != null) {
            mIModel.onDestroy();
            mIModel = null;
        }
        if (mIView != null) {
            mIView = null;
        }

        // Only this one tracked subscription is disposed, and only if it is still active.
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }

        if (mErrorHander != null) {
            mErrorHander = null;
        }
    }

    /**
     * Error consumer handed to subscriptions. onDestroy sets this field to null, so it must be
     * read when subscribing.
     */
    protected Consumer<Throwable> mErrorHander = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Log.e("error", throwable.toString());
            // An error that arrives after onDestroy is logged and then ignored, since there is no
            // view to report to.
            if (null == mIView) {
                return;
            }
            // The loading indicator is hidden before any message, so it never stays on screen
            // after a failure.
            mIView.dissLoading();
            // Checks run top to bottom and the first match wins. ApiException shows its own
            // message as it is. Every other type gets a category prefix plus its toString().
            if (throwable instanceof ApiException) {
                mIView.onError(throwable.getMessage());
            } else if (throwable instanceof ConnectException) {
                mIView.onError("服务器异常:" + throwable.toString());
            } else if (throwable instanceof HttpException) {
                HttpException exception = (HttpException) throwable;
                // A 401 removes the stored "USER" entry, opens the login screen with a notice and
                // finishes the current activity. A 502 is reported as a server error, and any
                // other code as an HTTP error.
                if (exception.code() == 401) {
                    SPUtil.remove("USER");
                    LoginActivity.start(mIView.getActivity(), "登录信息异常,请重新登录");
                    mIView.getActivity().finish();
                } else if (exception.code() == 502) {
                    mIView.onError("服务器异常:" + throwable.toString());
                } else {
                    mIView.onError("HTTP异常:" + throwable.toString());
                }
            } else if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
                mIView.onError("连接超时:" + throwable.toString());
            } else if (throwable instanceof JsonParseException) {
                mIView.onError("解析异常:" + throwable.toString());
            } else {
                mIView.onError("未知异常:" + throwable.toString());
            }
        }
    };


    /**
     * 判断网络是否连接
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mIView.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, or when the active network is not
        // available.
        return info != null && info.isAvailable();
    }
}
