/*
 * Converts between dp and pixels using the screen density, rounding to the nearest int by adding
 * 0.5 before truncating.
 */
package cn.com.torromex.verification.utils;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context context, Float f) {
        // Example: density 2.75 and 10 dp give 27.5 + 0.5, truncated to 28 px.
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5d);
    }

    public static int px2dip(Context context, Float f) {
        float f2 = context.getResources().getDisplayMetrics().density;
        return (int) ((f / f2) + 0.5d);
    }
}
