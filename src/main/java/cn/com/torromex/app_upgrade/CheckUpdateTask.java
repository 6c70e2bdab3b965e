/*
 * Asks an update server whether a newer app version exists and, if so, shows an upgrade dialog.
 * doInBackground fetches the URL, reads result_code and body, compares the installed version name
 * with the body's appVersion, and looks for an android entry in platforms whose updateType is not
 * 3. onPostExecute parses a non-empty result back into JSON and opens UpgradeDialog with the
 * configured update mode. Errors from the server show a toast and yield null, which suppresses the
 * dialog.
 */
package cn.com.torromex.app_upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.torromex.app_upgrade.conf.CA_UPDATE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class CheckUpdateTask extends UpgradeTask {
    /**
     * Used for the package version lookup, the error toasts and the dialog.
     */
    public final Context context;
    public final String url;
    /**
     * Mode handed to the dialog; NotUpdate suppresses the dialog even if an update is found.
     */
    public final CA_UPDATE update;

    // Returns "" when no newer version exists, the body JSON when an Android update applies, otherwise null
    @Override
    public final String doInBackground() {
        // A JSONObject is treated as a server reply and a String as an error message; any other
        // result, including null, falls through to null with no toast.
        Object response = UpgradeRequest.get(url);
        if (response instanceof JSONObject) {
            JSONObject responseJson = (JSONObject) response;
            // optInt yields 0 when result_code is absent, so a reply without it follows the
            // success path.
            int optInt = responseJson.optInt("result_code");
            String optString = responseJson.optString("result_msg");
            if (optInt == 0) {
                try {
                    JSONObject jsonObject = responseJson.getJSONObject("body");
                    String appVersion = jsonObject.optString("appVersion");
                    String versionName;
                    try {
                        // If the lookup fails, versionName becomes "" and is still passed to the
                        // version comparison.
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        versionName = "";
                    }
                    if (VersionCompare.isNewer(versionName, appVersion)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("platforms");
                        // A missing platforms array means no Android update applies.
                        if (jsonArray == null) {
                            return null;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject platform = jsonArray.getJSONObject(i);
                            if ("android".equals(platform.optString("platformCode"))) {
                                // A missing updateType defaults to 3, which counts as no update.
                                // For example, an android entry with updateType 1 returns the body
                                // at once, while one with updateType 3 lets the scan continue to
                                // later entries.
                                if (platform.optInt("updateType", 3) != 3) {
                                    return jsonObject.toString();
                                }
                            }
                        }
                        return null;
                    }
                    return "";
                } catch (JSONException e2) {
                    // A missing or non-object body, or a platforms element that is not an object,
                    // lands here, and the method then returns null.
                    e2.printStackTrace();
                }
            } else {
                Log.d("AppUpgrade", "升级检查返回错误信息：" + optString);
                Toast.makeText(context, "版本更新检查异常：" + optString, Toast.LENGTH_SHORT).show();
            }
        } else if (response instanceof String) {
            Log.d("AppUpgrade", "升级检查返回错误信息：" + response);
            Toast.makeText(context, "版本更新检查异常：" + response, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @Override
    public final void onPostExecute(String str) {
        // Both null and "" skip the dialog. The mode check repeats the one in startUpdate for
        // tasks created directly.
        if (!TextUtils.isEmpty(str) && update != CA_UPDATE.CAUpdate_NotUpdate) {
            try {
                Log.d("AppUpgrade", "弹窗处理");
                // The body is re-parsed from the string produced by doInBackground().
                new UpgradeDialog(context, new JSONObject(str), update).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ctx goes to the superclass constructor, while context is the one kept and used here.
     */
    public CheckUpdateTask(Context ctx, String str, Context context, CA_UPDATE ca_Update) {
        super(ctx);
        this.url = str;
        this.context = context;
        this.update = ca_Update;
    }

    @Override
    public final void onPreExecute() {
    }
}
