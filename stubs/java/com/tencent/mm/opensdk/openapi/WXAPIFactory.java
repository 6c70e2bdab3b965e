// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory (WeChat OpenSDK, an AAR). A plain sign-in stand-in:
// WeChat counts as installed when the package com.tencent.mm is (Android 11+ needs a <queries> entry for it),
// and sendReq opens WeChat with the request and the app id in the Intent extras. WeChat's answer comes back as
// the extras of the intent starting the app's wxapi.WXEntryActivity (BaseResp.toBundle); handleIntent reads it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                if (intent == null || req == null) return false;
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("appId", appId);
                extras.putString("callerPackage", app.getPackageName());
                intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                // Only sign-in answers reach the handler; the real SDK also passes on other
                // answers and WeChat's requests (onReq).
                if (extras == null || handler == null || extras.getInt("type") != ConstantsAPI.COMMAND_SENDAUTH) {
                    return false;
                }
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            }
        };
    }
}
