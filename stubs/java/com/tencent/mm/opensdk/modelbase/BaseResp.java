// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp (WeChat OpenSDK, an AAR): WeChat's answer to a
// request, carried in the Intent extras that start the app's wxapi.WXEntryActivity.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /**
     * The real ErrCode also has ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    /** The kind of request answered (ConstantsAPI.COMMAND_*). */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("type", getType());
        bundle.putInt("errCode", errCode);
        bundle.putString("errStr", errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
    }
}
