package cn.com.torromex.app_upgrade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.torromex.app_upgrade.conf.CA_UPDATE;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 升级提示弹窗。body：{appVersion, description?, platforms:[{platformCode, updateType, downloadUrl?}]}，
 * 取 platformCode 为 "android" 的一项；updateType 1 强制、2 可选、3 不升级。
 * CA_UPDATE 为 Force/Optional 时以本地配置为准，Defalut 时按 updateType。
 * “立即更新”用浏览器打开 downloadUrl。
 */
public class UpgradeDialog {
    private static final int UPDATE_FORCE = 1;

    private final Context context;
    private final JSONObject body;
    private final CA_UPDATE update;

    public UpgradeDialog(Context context, JSONObject body, CA_UPDATE update) {
        this.context = context;
        this.body = body;
        this.update = update;
    }

    public void show() {
        JSONObject platform = androidPlatform();
        boolean force;
        if (update == CA_UPDATE.CAUpdate_Force) {
            force = true;
        } else if (update == CA_UPDATE.CAUpdate_Optional) {
            force = false;
        } else {
            force = platform != null && platform.optInt("updateType", 3) == UPDATE_FORCE;
        }
        String downloadUrl = platform == null ? "" : platform.optString("downloadUrl");
        String message = body.optString("description");
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + body.optString("appVersion"))
                .setMessage(TextUtils.isEmpty(message) ? "是否立即更新？" : message)
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) -> download(downloadUrl));
        if (!force) {
            builder.setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss());
        }
        AlertDialog alertDialog = builder.show();
        if (force) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(v -> download(downloadUrl));
        }
    }

    private JSONObject androidPlatform() {
        JSONArray platforms = body.optJSONArray("platforms");
        if (platforms == null) {
            return null;
        }
        for (int i = 0; i < platforms.length(); i++) {
            JSONObject platform = platforms.optJSONObject(i);
            if (platform != null && "android".equals(platform.optString("platformCode"))) {
                return platform;
            }
        }
        return null;
    }

    private void download(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "未获取到下载地址", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
        }
    }
}
