/*
 * Holds no requests or state; onDestroy has nothing to release.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.mvp.contract.ISplashContract;

public class SplashModel implements ISplashContract.ISplashModel {
    @Override
    public void onDestroy() {

    }
}
