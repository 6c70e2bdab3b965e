/*
 * Loads summary data for the statistics view. The model call runs on the io scheduler and is
 * checked with checkNetworkConsumer on subscribe. On the main thread, its response goes to the
 * view's getSummeryData through safeOnNext, and errors go to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IStatisticsContract;
import com.torromex.nurse.mvp.model.StatisticsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class StatisticsPresenter
    extends BasePresenter<IStatisticsContract.IStatisticsView, IStatisticsContract.IStatisticsModel> {
  public StatisticsPresenter(IStatisticsContract.IStatisticsView view) {
    this.inject(view, new StatisticsModel());
  }

  public void getSummeryData() {
    addDisposable(
        mIModel
            .getSummeryData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(checkNetworkConsumer())
            .subscribe(
                safeOnNext(response -> mIView.getSummeryData(response)), mErrorHander));
  }
}
