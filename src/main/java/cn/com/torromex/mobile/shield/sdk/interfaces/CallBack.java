/*
 * Narrows the SDK's base listener to success and error callbacks that take strings.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;

public interface CallBack extends BaseListener {
    @Override
    void onSuccess(String s);

    @Override
    void onError(String s);
}
