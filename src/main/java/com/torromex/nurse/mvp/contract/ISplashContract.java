/*
 * Declares empty splash view and model interfaces that only inherit IView and IModel.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

public interface ISplashContract extends IContract {

    interface ISplashView extends IView {}

    interface ISplashModel extends IModel {}

}
