// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq (WeChat OpenSDK, an AAR): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    /** Writes the request into the Intent extras handed to WeChat. */
    public abstract void toBundle(Bundle bundle);
}
