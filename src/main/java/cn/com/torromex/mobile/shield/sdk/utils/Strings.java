/*
 * Treats null or whitespace-only text as blank, offers single and variadic blank checks, and
 * copies text to the clipboard, reporting success as a boolean.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Strings Tool
 *
 */
public class Strings {

    public static boolean isBlank(CharSequence obj) {
        // trim() strips leading and trailing characters up to U+0020, so "  " counts as blank.
        return (obj == null) || obj.toString().trim().equals("");
    }

    public static boolean hasAnyBlank(CharSequence... objs) {
        // With no arguments the loop never runs, so the result is false.
        for (CharSequence obj : objs) if (isBlank(obj)) return true;
        return false;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
