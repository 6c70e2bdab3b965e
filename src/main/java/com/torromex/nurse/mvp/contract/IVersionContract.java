/*
 * Declares empty version view and model interfaces that add nothing to IView and IModel.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

public interface IVersionContract extends IContract {

    interface IVersionView extends IView {}

    interface IVersionModel extends IModel {}

}
