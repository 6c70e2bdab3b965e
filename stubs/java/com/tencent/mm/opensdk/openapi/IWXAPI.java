// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI (WeChat OpenSDK, an AAR).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
