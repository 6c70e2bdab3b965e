/*
 * Activity base that forwards the presenter view contract to BaseActivity helpers and calls the
 * presenter's onDestroy before its own teardown.
 */
package cn.com.torromex.base;

import android.app.Activity;

import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

public abstract class MVPActivity<P extends IPresenter> extends BaseActivity implements IContract.IView {

    public P mPresenter;

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return mContext;
    }

    @Override
    public void showLoading(boolean isClickBack, String msg) {
        // isClickBack is not used; the loading dialog opened from this method is not cancelable by
        // touching outside.
        showLoadTips(msg,false);
    }

    @Override
    public void dissLoading() {
        super.dissTips();
    }

    @Override
    public void onError(String msg) {
        toast(msg);
    }

    @Override
    public boolean isViewAttached() {
        return !isFinishing() && !isDestroyed();
    }
}
