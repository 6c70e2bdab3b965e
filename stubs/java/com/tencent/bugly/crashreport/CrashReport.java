// Stand-in for com.tencent.bugly.crashreport.CrashReport (Bugly crash reporting, com.tencent.bugly:crashreport,
// an AAR with native code). A plain stand-in: it records the app id and user id and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String sAppId;
    private static String sUserId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        Log.i("CrashReport", "crash reporting stand-in, app id " + appId + ", nothing is sent");
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }
}
