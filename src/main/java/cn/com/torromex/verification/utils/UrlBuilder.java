package cn.com.torromex.verification.utils;

import android.text.TextUtils;

/**
 * URL构建工具类，支持基础URL和相对URL的拼接
 */
public class UrlBuilder {

    /**
     * 构建完整的URL
     * 如果baseUrl为空，则抛出异常
     * 否则，将baseUrl和relativePath拼接
     * 
     * @param baseUrl 基础URL
     * @param relativePath 相对路径
     * @return 完整的URL
     */
    public static String buildFullUrl(String baseUrl, String relativePath) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("Domain不能为空");
        }
        
        // 确保baseUrl以/结尾
        String normalizedBaseUrl = baseUrl;
        // Example: a.com with /get becomes a.com/ and get, giving a.com/get; a.com/ with get gives
        // the same result.
        if (!baseUrl.endsWith("/")) {
            normalizedBaseUrl = baseUrl + "/";
        }
        
        // 确保relativePath不以/开头
        String normalizedRelativePath = relativePath;
        // relativePath must be non-null; only one leading slash is dropped, so a.com with //v
        // gives a.com//v.
        if (relativePath.startsWith("/")) {
            normalizedRelativePath = relativePath.substring(1);
        }
        
        // 拼接完整URL
        return normalizedBaseUrl + normalizedRelativePath;
    }
    
    /**
     * 确保URL包含协议部分，如果没有则添加https://
     * 
     * @param url URL字符串
     * @return 完整的URL
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Null or empty input gives an empty string rather than an exception, unlike
            // buildFullUrl.
            return "";
        }
        
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        
        return "https://" + url;
    }
}
