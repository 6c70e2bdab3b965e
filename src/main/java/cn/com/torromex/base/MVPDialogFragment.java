/*
 * Dialog fragment base that maps the presenter view contract onto BaseDialogFragment's loading
 * dialog, toasts and lifecycle, destroying the presenter first in onDestroy.
 */
package cn.com.torromex.base;

import cn.com.torromex.mvp.IContract;
import cn.com.torromex.mvp.IPresenter;

public abstract class MVPDialogFragment<P extends IPresenter> extends BaseDialogFragment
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
        // True only while the fragment is added, not detached and not being removed, and the host
        // activity exists and is neither finishing nor destroyed.
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null
                && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }
}
