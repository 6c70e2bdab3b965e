/*
 * Converts dp values using the display metrics of the BaseService context, and reports the screen
 * size in pixels.
 */
package cn.com.torromex.util;

import android.util.DisplayMetrics;

import cn.com.torromex.BaseService;

/**
 * 尺寸工具：dp/sp 换算、屏幕宽高（Context 取自 BaseService）
 */
public class DimenUtil {

    private static DisplayMetrics getMetrics() {
        return BaseService.getInstance().getContext().getResources().getDisplayMetrics();
    }

    /**
     * dp 转 px
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28 px.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    /**
     * dp 值换算成 sp 值：按 sp 设置字号时，字号不随系统字体缩放
     */
    public static int dip2sp(int dp) {
        DisplayMetrics metrics = getMetrics();
        // Example: 14 dp at density 3.0 with scaledDensity 3.6 gives 42 / 3.6 = 11.67, rounded to
        // 12 sp, which renders back at about 42 px.
        return Math.round(dp * metrics.density / metrics.scaledDensity);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight() {
        return getMetrics().heightPixels;
    }
}
