// Stand-in for HMS ScanKit's scan screen (camera scanning). Returns what ScanUtil.setScanText gave it as an
// HmsScan under "SCAN_RESULT" with RESULT_OK, or RESULT_CANCELED when no text was given. Must be declared in
// the manifest: <activity android:name="com.huawei.hms.hmsscankit.ScanKitActivity" />
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = ScanUtil.sScanText;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(text)).putExtra("SCAN_RESULT_CODE", 0));
        }
        finish();
    }
}
