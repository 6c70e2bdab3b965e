// Stand-in for com.tencent.bugly.webank.crashreport.CrashReport (the Bugly copy shipped inside the WeBank
// face/OCR SDKs, on no registry). A plain stand-in: it records the app id and reports nothing.
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String sAppId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        Log.i("CrashReport", "crash reporting stand-in (webank), app id " + appId + ", nothing is sent");
    }
}
