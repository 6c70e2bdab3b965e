/*
 * Runs the same update-server check as CheckUpdateTask but only reports a boolean to an
 * UpdateCallBack instead of showing a dialog. doInBackground fetches the URL, checks result_code,
 * compares the installed version name with the body's appVersion, and scans platforms for an
 * android entry whose updateType is not 3. onPostExecute turns the resulting string into true or
 * false for the callback.
 */
package cn.com.torromex.app_upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.torromex.app_upgrade.listener.UpdateCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class HasNewAppTask extends UpgradeTask {
    /**
     * Receives one success call from onPostExecute, with true only for a non-empty result.
     */
    public final UpdateCallBack callback;
    public final Context context;
    public final String url;

    // Returns "" when no newer version exists, the body JSON when an Android update applies, otherwise null
    @Override
    public final String doInBackground() {
        // Only a JSONObject or a String result is handled; anything else, null included, gives
        // null and no toast.
        Object response = UpgradeRequest.get(url);
        if (response instanceof JSONObject) {
            JSONObject responseJson = (JSONObject) response;
            // An absent result_code reads as 0, so such a reply is treated as success.
            int optInt = responseJson.optInt("result_code");
            String optString = responseJson.optString("result_msg");
            if (optInt == 0) {
                try {
                    JSONObject jsonObject = responseJson.getJSONObject("body");
                    String appVersion = jsonObject.optString("appVersion");
                    String versionName;
                    try {
                        // A failed lookup leaves versionName as "", which is then compared with
                        // appVersion.
                        versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        versionName = "";
                    }
                    if (VersionCompare.isNewer(versionName, appVersion)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("platforms");
                        // A missing platforms array makes jsonArray null, so the loop is skipped
                        // and no android entry is found.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject platform = jsonArray.getJSONObject(i);
                            if ("android".equals(platform.optString("platformCode"))) {
                                // updateType defaults to 3 when missing, so such an entry does not
                                // count. For example, updateType 2 returns the body, while 3 keeps
                                // scanning.
                                if (platform.optInt("updateType", 3) != 3) {
                                    return jsonObject.toString();
                                }
                            }
                        }
                        return null;
                    }
                    return "";
                } catch (JSONException e2) {
                    // JSON errors lead to a null result, which the callback receives as false.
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
        // Both "" (no newer version) and null (server error, JSON error or no android update) give
        // false, so the callback cannot tell a failure from being up to date.
        this.callback.success(!TextUtils.isEmpty(str));
    }

    public HasNewAppTask(Context ctx, String str, Context context, UpdateCallBack updateCallBack) {
        // ctx goes to the superclass, while context is stored for the version lookup and toasts.
        super(ctx);
        this.url = str;
        this.context = context;
        this.callback = updateCallBack;
    }

    @Override
    public final void onPreExecute() {
    }
}
