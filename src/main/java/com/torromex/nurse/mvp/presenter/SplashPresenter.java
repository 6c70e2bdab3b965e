/*
 * Binds the splash view to a new SplashModel and adds no requests of its own beyond what
 * BasePresenter provides.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ISplashContract;
import com.torromex.nurse.mvp.model.SplashModel;

public class SplashPresenter extends BasePresenter<ISplashContract.ISplashView, ISplashContract.ISplashModel> {
    public SplashPresenter(ISplashContract.ISplashView view) {
        this.inject(view, new SplashModel());
    }
}
