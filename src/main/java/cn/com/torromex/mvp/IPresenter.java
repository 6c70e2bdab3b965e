/*
 * Teardown hook that BasePresenter implements to release subscriptions, model and view.
 */
package cn.com.torromex.mvp;

public interface IPresenter {
    void onDestroy();
}
