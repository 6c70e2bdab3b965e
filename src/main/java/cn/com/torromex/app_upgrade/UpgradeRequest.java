package cn.com.torromex.app_upgrade;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import cn.com.torromex.http.OkHttp3Utils;

/**
 * 升级检查的网络请求
 */
public class UpgradeRequest {
    private static final int TIMEOUT_MS = 15000;

    /**
     * GET url：成功时返回解析后的 JSONObject，失败时返回错误说明（String）
     */
    public static Object get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(OkHttp3Utils.redirect(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "HTTP " + code;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
