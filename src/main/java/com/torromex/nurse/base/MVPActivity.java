/*
 * Activity base for the MVP screens: it sets up a translucent, light-mode status bar with no title
 * bar, and it maps the view contract's loading and error calls onto BaseActivity's dialog and
 * toast. Any presenter it holds is released when the activity is destroyed.
 */
package com.torromex.nurse.base;

import android.app.Activity;
import android.view.Window;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.torromex.nurse.mvp.base.IContract;
import com.torromex.nurse.mvp.base.IPresenter;

public abstract class MVPActivity<P extends IPresenter> extends BaseActivity implements IContract.IView{
    public P mPresenter;

    @Override
    protected void beforeSetView() {
        //透明状态栏  需要放到setContentView之前运行
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        if(mPresenter != null){
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return mContext;
    }

    @Override
    public void showLoading(boolean cancelable,String tips) {
        // The cancelable argument is not passed on; false is always sent.
        showLoadTips(tips,false);
    }

    @Override
    public void dissLoading() {
        super.dissTips();
    }

    @Override
    public void onError(String msg) {
        toast(msg);
    }

}
