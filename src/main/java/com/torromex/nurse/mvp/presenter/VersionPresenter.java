/*
 * Binds the version view to a new VersionModel and adds no requests of its own beyond what
 * BasePresenter provides.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IVersionContract;
import com.torromex.nurse.mvp.model.VersionModel;

public class VersionPresenter extends BasePresenter<IVersionContract.IVersionView, IVersionContract.IVersionModel> {
    public VersionPresenter(IVersionContract.IVersionView view) {
        this.inject(view, new VersionModel());
    }
}
