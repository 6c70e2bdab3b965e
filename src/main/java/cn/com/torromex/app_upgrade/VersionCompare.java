package cn.com.torromex.app_upgrade;

/**
 * 版本号比较
 */
public class VersionCompare {

    /**
     * 服务端版本是否比本地版本新。按 "." 分段逐段比较数字（如 1.10.0 > 1.9.3），
     * 非数字部分按 0 处理；服务端版本为空时返回 false
     */
    public static boolean isNewer(String local, String server) {
        if (server == null || server.trim().isEmpty()) {
            return false;
        }
        String[] l = local == null ? new String[0] : local.trim().split("\\.");
        String[] s = server.trim().split("\\.");
        int n = Math.max(l.length, s.length);
        for (int i = 0; i < n; i++) {
            long a = i < l.length ? number(l[i]) : 0;
            long b = i < s.length ? number(s[i]) : 0;
            if (a != b) {
                return b > a;
            }
        }
        return false;
    }

    /**
     * 取开头的数字部分，如 "3-beta" 为 3
     */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
