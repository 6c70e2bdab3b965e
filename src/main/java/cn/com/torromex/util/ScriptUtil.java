/*
 * Masks personal data for display. Each public method chooses how many leading and trailing
 * characters to keep and passes them to mask.
 */
package cn.com.torromex.util;

import android.text.TextUtils;

/**
 * 脱敏工具：姓名、手机号、身份证号
 */
public class ScriptUtil {
    private static final char MASK = '*';

    /**
     * 姓名：两个字留姓（张*），三个字及以上留首尾（张*丰、欧**锋）
     */
    public static String realNameD(String name) {
        // Null, empty and one-char names come back unchanged.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        if (name.length() == 2) {
            return mask(name, 1, 0);
        }
        return mask(name, 1, 1);
    }

    /**
     * 手机号：留前 3 位和后 4 位（138****1234）
     */
    public static String phoneNumberD(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (phone.length() >= 8) {
            return mask(phone, 3, 4);
        }
        // Numbers shorter than 8 keep only the first and last char: 1234567 becomes 1*****7.
        return mask(phone, 1, 1);
    }

    /**
     * 身份证号：留前 3 位和后 4 位（110***********1234）
     */
    public static String idNumberD(String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            return idNumber;
        }
        if (idNumber.length() >= 8) {
            return mask(idNumber, 3, 4);
        }
        return mask(idNumber, 1, 1);
    }

    /**
     * 保留前 head 个和后 tail 个字符，中间替换为 *；太短时不做处理
     */
    private static String mask(String text, int head, int tail) {
        // Text no longer than the kept part is returned as-is, for example a two-char phone under
        // the 1,1 rule.
        if (text.length() <= head + tail) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, head));
        // Each middle char becomes one *, so an 18-char ID keeps 3 + 4 chars and shows 11 stars.
        for (int i = head; i < text.length() - tail; i++) {
            builder.append(MASK);
        }
        builder.append(text.substring(text.length() - tail));
        return builder.toString();
    }
}
