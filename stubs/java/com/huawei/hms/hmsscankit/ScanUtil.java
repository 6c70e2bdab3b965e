// Stand-in for com.huawei.hms.hmsscankit.ScanUtil (HMS ScanKit, served only from Huawei's repository).
// startScan opens the stand-in scan screen (ScanKitActivity), which hands back, as an HmsScan under
// "SCAN_RESULT", the text it was given with setScanText; with no text it returns RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    static volatile String sScanText;

    private ScanUtil() {
    }

    /** Test hook: the text the next scan reads off the code in front of the camera (null: nothing read). */
    public static void setScanText(String text) {
        sScanText = text;
    }

    /** 0: the scan screen was started; 1: the camera permission is missing. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return 1;
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
        return 0;
    }
}
