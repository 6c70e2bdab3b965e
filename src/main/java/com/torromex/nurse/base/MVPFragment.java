/*
 * Fragment base for the MVP screens: it forwards the view contract's loading calls, including the
 * cancelable flag, to BaseFragment's dialog. Errors appear as a long toast, and the presenter is
 * released in onDestroy.
 */
package com.torromex.nurse.base;

import android.widget.Toast;

import com.torromex.nurse.mvp.base.IContract;
import com.torromex.nurse.mvp.base.IPresenter;

public abstract class MVPFragment<P extends IPresenter> extends BaseFragment implements IContract.IView{

    public P mPresenter;

    @Override
    public void onDestroy() {
        if(mPresenter != null){
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading(boolean cancelable,String tips) {
        showLoadTips(tips,cancelable);
    }

    @Override
    public void dissLoading() {
        super.dissTips();
    }

    @Override
    public void onError(String msg) {
        toast(msg);
    }

    public void toast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
