/*
 * Runs SDK work on new background threads and reports the outcome to an optional listener, and
 * forwards runnables to the Android main thread. initHandler must succeed on the main thread
 * before executeUiTask is called, because it stores the static Handler and thread that
 * executeUiTask reads. execute needs no setup, and these two statics are shared process-wide.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import cn.com.torromex.mobile.shield.sdk.ex.CustomizedEx;
import cn.com.torromex.mobile.shield.sdk.ex.ResultCode;
import cn.com.torromex.mobile.shield.sdk.ex.SCCARuntimeException;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public class Threads {

    private static Handler handler;
    private static Thread mainThread;

    @FunctionalInterface
    public interface Supplier<T> {

        T invoke() throws Exception;

    }

    public static void initHandler() {
        if (handler == null) {
            LogUtils.info("开始初始化handler...." + "@" + Thread.currentThread().getId() + " (" + Thread.currentThread().getName() + ")");
            mainThread = Thread.currentThread();
            // The caller's thread is compared with the main Looper's thread so that the
            // no-argument Handler created below binds to the main looper. On any other thread this
            // throws SCCARuntimeException with sdk_error.
            if (Looper.getMainLooper().getThread() != mainThread) {
                LogUtils.warn("当前线程为非UI线程, 初始化handler失败!");
                throw new SCCARuntimeException(ResultCode.sdk_error, "当前线程为非UI线程, 请在UI线程中初始化");
            }
            handler = new Handler();
            LogUtils.info("handler初始化成功");
        } else {
            LogUtils.info("handler 已初始化.");
        }
    }

    public static <T> Thread execute(Supplier<T> invoker) {
        return execute(null, invoker);
    }

    /**
     * Each call starts one new thread and returns it already started. On success the listener gets
     * String.valueOf(result), or "" for a null result. A CustomizedEx reports its customized
     * message, and any other Throwable reports ResultCode.unknown. Listener callbacks run on the
     * worker thread, not the UI thread.
     */
    public static <T> Thread execute(BaseListener listener, Supplier<T> invoker) {
        Thread th = new Thread(() -> {
            try {
                T t = invoker.invoke();
                if (listener != null) {
                    if (t != null) {
                        listener.onSuccess(String.valueOf(t));
                    } else {
                        listener.onSuccess("");
                    }
                }
            } catch (Throwable ex) {
                if (ex instanceof CustomizedEx) {
                    CustomizedEx cex = (CustomizedEx) ex;
                    LogUtils.warn("操作失败: " + cex.getCustomizedMsg(), ex);
                    if (listener != null) {
                        listener.onError(cex.getCustomizedMsg());
                    }
                } else {
                    LogUtils.warn("操作失败", ex);
                    if (listener != null) {
                        listener.onError(ResultCode.unknown.toString());
                    }
                }
            }
        });
        th.start();
        return th;
    }


    /**
     * Posts the action asynchronously and returns the thread recorded by initHandler, not a new
     * one. Throws sdk_error if initHandler has not succeeded.
     */
    public static Thread executeUiTask(Runnable action) {
        LogUtils.warn("executeUiTask(current)...." + "@" + Thread.currentThread().getId() + " (" + Thread.currentThread().getName() + ")");
        Handler uiHandler = handler;
        if (uiHandler == null) {
            throw new SCCARuntimeException(ResultCode.sdk_error, "ui task 未初始化.");
        }
        try {
            uiHandler.post(action);
        } catch (Throwable th) {
            System.out.println(">>>>>>>>>>");
        }
        return mainThread;
    }
}
