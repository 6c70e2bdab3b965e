/*
 * Holds no requests or state; onDestroy has nothing to release.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.mvp.contract.IVersionContract;

public class VersionModel implements IVersionContract.IVersionModel {
    @Override
    public void onDestroy() {

    }
}
