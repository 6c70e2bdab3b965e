/*
 * Base for presenters. It holds the injected view and model, collects RxJava subscriptions in one
 * CompositeDisposable, and turns errors into view messages. Every view call checks that mIView is
 * non-null and attached, so work done before inject touches no view. loadConsumer and
 * checkNetworkConsumer check the network and show loading, while safeOnNext and mErrorHander route
 * failures to the view. onDestroy disposes everything and clears the view, model and handler.
 */
package cn.com.torromex.mvp;

import android.content.Intent;

import cn.com.torromex.http.exception.ApiException;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;

import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.HttpException;

/**
 * 类描述：BasePresenter
 */
public abstract class BasePresenter<V extends IContract.IView,M extends IContract.IModel>
        implements IPresenter {

    protected M mIModel;
    protected V mIView;

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Always logs the error. View work runs only while the view is attached, and loading is
     * dismissed before the message is shown. ApiException is checked first, so its own message
     * appears without a prefix.
     */
    protected Consumer<Throwable> mErrorHander =  new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            LogUtils.error("RxJava异常", throwable);// 始终打印日志
            if (mIView != null && mIView.isViewAttached()) {
                safeDissLoading();
                if (throwable instanceof ApiException){
                    mIView.onError(throwable.getMessage());
                }else if (throwable instanceof ConnectException) {
                    mIView.onError("服务器异常:" + throwable.getMessage());
                } else if (throwable instanceof HttpException) {
                    int code = ((HttpException) throwable).code();
                    // A 401 opens the activity for the "android.intent.action.LoginActivity"
                    // action inside the app's own package and finishes the current one; if
                    // starting it throws, the failure is logged but not shown.
                    if (code == 401) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.LoginActivity");
                            intent.setPackage(mIView.getActivity().getPackageName());
                            mIView.getActivity().startActivity(intent);
                            mIView.getActivity().finish();
                        } catch (Exception e) {
                            LogUtils.error("401跳转登录失败", e);
                        }
                    } else if (code == 502)
                        mIView.onError("服务器异常:" + throwable.getMessage());
                    else
                        mIView.onError("HTTP异常:" + throwable.getMessage());
                } else if (throwable instanceof ConnectTimeoutException ||
                        throwable instanceof SocketTimeoutException) {
                    mIView.onError("连接超时:" + throwable.getMessage());
                } else if (throwable instanceof JsonParseException) {
                    mIView.onError("解析异常:" + throwable.getMessage());
                } else {
                    mIView.onError("未知异常:" + throwable.getMessage());
                }
            }
        }
    } ;

    public void inject(V view, M model) {
        mIView = view;
        mIModel = model;
    }


    /**
     * 添加到管理类
     */
    protected void addDisposable(Disposable disposable) {
        // After onDestroy the composite is null, so late subscriptions are disposed at once
        // instead of being kept.
        if (disposable == null) return;
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.add(disposable);
        } else {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }


    /**
     * 跟随View生命周期
     */
    @Override
    public void onDestroy() {
        // Disposes subscriptions before releasing the model, then clears the handler and view, so
        // later checks find no view.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        mCompositeDisposable = null;
        if (mIModel != null) {
            mIModel.onDestroy();
            mIModel = null;
        }
        mErrorHander = null;
        mIView = null;
    }

    /**
     * 安全执行的 onNext 包装器
     */
    protected <T> Consumer<T> safeOnNext(Consumer<T> onNext) {
        // Exceptions thrown by onNext are passed to mErrorHander instead of propagating out of the
        // consumer.
        return t -> {
            try {
                onNext.accept(t);
            } catch (Throwable throwable) {
                mErrorHander.accept(throwable);
            }
        };
    }
    /**
     * 安全关闭 Loading
     */
    protected void safeDissLoading() {
        if (mIView != null && mIView.isViewAttached()) {
            try {
                mIView.dissLoading();
            } catch (Exception ignored) {
                LogUtils.error("dissLoading 异常被拦截",ignored);
            }
        }
    }

    /**
     * Throws ApiException when offline, an error type mErrorHander shows with its bare message.
     */
    protected Consumer<Disposable> checkNetworkConsumer() {
        return disposable -> {
            if (!DeviceUtil.isNetworkConnected()) {
                throw new ApiException("网络异常");
            }
        };
    }

    /**
     * Defaults to a visible loading indicator with an empty message.
     */
    protected Consumer<Disposable> loadConsumer() {
        return loadConsumer(true,"");
    }

    /**
     * Runs the same network check, then shows loading only while the view is attached; a null msg
     * becomes "".
     */
    protected Consumer<Disposable> loadConsumer(boolean loading,String msg) {
        return disposable -> {
            if (!DeviceUtil.isNetworkConnected()) {
                throw new ApiException("网络异常");
            }
            if (mIView != null && mIView.isViewAttached()){
                mIView.showLoading(loading,msg == null ? "" : msg);
            }
        };
    }
}
