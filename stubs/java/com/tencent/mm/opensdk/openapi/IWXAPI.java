// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI (WeChat OpenSDK, an AAR).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The real interface also has registerApp, which this stub lacks.
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in the intent that started wxapi.WXEntryActivity to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
