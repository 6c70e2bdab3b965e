/*
 * Fragment base that implements the presenter view contract with BaseFragment's loading dialog and
 * toasts, and destroys the presenter before the fragment's own onDestroy.
 */
package cn.com.torromex.base;

import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

/**
 * MVP的基类，并实现了相应的方法
 * 将Presenter的初始化放在子类中
 */
public abstract class MVPFragment<P extends IPresenter> extends BaseFragment
        implements IContract.IView {

    public P mPresenter;

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean isClickBack, String msg) {
        // isClickBack becomes the dialog's cancel-on-touch-outside setting.
        showLoadTips(msg,isClickBack);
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
        // Unlike the dialog variant, a fragment that is being removed still counts as attached.
        return isAdded() && !isDetached() && getActivity() != null
                && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }
}
