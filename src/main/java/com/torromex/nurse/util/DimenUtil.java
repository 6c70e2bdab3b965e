/*
 * Converts sizes between dp, sp and px using the context's display metrics.
 */
package com.torromex.nurse.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具：dp/sp 换算、屏幕宽度
 */
public class DimenUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5
        // = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp 值换算成 sp 值：按 sp 设置字号时，字号不随系统字体缩放
     */
    public static float dip2sp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 3 and scaledDensity 3.6 (font scale 1.2) turn 10dp into 30 / 3.6 ≈
        // 8.33sp, which still draws as 30px.
        return dp * metrics.density / metrics.scaledDensity;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
